package unnamed;

/**
 * The lines of a list drawn by GameScreen2.drawList: line(0) .. line(count - 1), 18 px apart,
 * scrolled with the up/down keys when they are taller than its 174 px box.
 */
public final class TextList {
    public int count;
    private String[] lines;

    public TextList(String[] lines) {
        this.lines = lines;
        this.count = lines.length;
    }

    public String line(int i) {
        return lines[i];
    }
}
