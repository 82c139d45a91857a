/*
 * Fixed 20-slot static cache that maps ids to ImageBank objects built with the true flag. slotFor
 * returns the slot that already holds an id, fills a free slot on a miss, or, once every slot is
 * used, evicts the last slot and puts the new id at slot 0. Callers then read items[slot].
 */
package game;

public abstract class ResourceCache {
    private static int capacity = 20;
    /**
     * A slot's id and item count only while its used flag is true.
     */
    private static int[] ids = new int[capacity];
    private static boolean[] used = new boolean[capacity];
    public static ImageBank[] items = new ImageBank[capacity];

    public static int slotFor(int id) {
        try {
            for (int i = 0; i < capacity; ++i) {
                if (used[i] && ids[i] == id) {
                    return i;
                }
            }

            for (int i = 0; i < capacity; ++i) {
                if (!used[i]) {
                    ids[i] = id;
                    used[i] = true;
                    items[i] = new ImageBank(true, id);
                    return i;
                }
            }

            // all slots taken: shift entries down and reuse slot 0
            for (int i = capacity - 1; i >= 0; --i) {
                if (i != capacity - 1) {
                    // Entries move up one slot, working from the end down, so whatever sat in slot
                    // 19 is overwritten and dropped. used stays true for every slot, so each later
                    // miss also takes this path.
                    ids[i + 1] = ids[i];
                    items[i + 1] = items[i];
                }
            }

            items[0] = null;
            ids[0] = id;
            items[0] = new ImageBank(true, id);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("no id");
            // -1 means the lookup failed, for example because the ImageBank constructor threw, so
            // callers have to check it before indexing items.
            return -1;
        }
    }
}
