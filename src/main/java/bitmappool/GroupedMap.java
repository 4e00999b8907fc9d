/*
 * Keeps values in groups, one group per key, and links the groups in a circular list around a
 * sentinel whose key is null. keyToGroup finds a key's group directly, while the list order
 * decides which group eviction drains first. put appends new keys at the back and get moves a key
 * to the front, so keys that were put but never asked for are drained first.
 */
package bitmappool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds several values per key. Groups are kept from most to least recently asked for: get moves
 * the key's group to the front, removeLast takes a value from the group at the back. A key that
 * is already held is handed back to its pool, as the held one stands for it.
 */
class GroupedMap<K extends Poolable, V> {
    /**
     * Sentinel: head.next is the front and head.prev the back. An empty map has head linked to
     * itself.
     */
    private final Group<K, V> head = new Group<>(null);
    private final Map<K, Group<K, V>> keyToGroup = new HashMap<>();

    public void put(K key, V value) {
        Group<K, V> group = keyToGroup.get(key);
        if (group == null) {
            group = new Group<>(key);
            makeTail(group);
            keyToGroup.put(key, group);
        } else {
            key.offer();
        }
        group.add(value);
    }

    public V get(K key) {
        Group<K, V> group = keyToGroup.get(key);
        if (group == null) {
            // An unknown key gets an empty group at the front, and the call returns null. That
            // empty group stays until removeLast passes over it.
            group = new Group<>(key);
            keyToGroup.put(key, group);
        } else {
            key.offer();
        }
        makeHead(group);
        return group.removeLast();
    }

    public V removeLast() {
        Group<K, V> last = head.prev;
        while (last != head) {
            V removed = last.removeLast();
            if (removed != null) {
                return removed;
            }
            // An empty group is dropped and its key handed back.
            removeGroup(last);
            keyToGroup.remove(last.key);
            last.key.offer();
            // removeGroup leaves the dropped group's own links unchanged, so last.prev still
            // reaches the next group toward the front. Example: with A at the front, then empty B,
            // then empty C at the back, C and B are dropped and A's value is returned.
            last = last.prev;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedMap( ");
        Group<K, V> current = head.next;
        boolean hadAtLeastOneItem = false;
        while (current != head) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.next;
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing comma and space, giving for example GroupedMap( {k:2}, {j:0} ).
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    private void makeHead(Group<K, V> group) {
        removeGroup(group);
        group.prev = head;
        group.next = head.next;
        updateNeighbours(group);
    }

    private void makeTail(Group<K, V> group) {
        removeGroup(group);
        group.prev = head.prev;
        group.next = head;
        updateNeighbours(group);
    }

    private static <K, V> void updateNeighbours(Group<K, V> group) {
        group.next.prev = group;
        group.prev.next = group;
    }

    private static <K, V> void removeGroup(Group<K, V> group) {
        group.prev.next = group.next;
        group.next.prev = group.prev;
    }

    private static class Group<K, V> {
        final K key;
        private List<V> values;
        Group<K, V> next;
        Group<K, V> prev;

        Group(K key) {
            // The self-links make removeGroup a no-op on a group not yet in the list, which
            // makeHead and makeTail rely on for new groups.
            next = prev = this;
            this.key = key;
        }

        V removeLast() {
            int valueSize = size();
            // Takes from the end of the list, so within one key the last value in is the first
            // out.
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        int size() {
            return values != null ? values.size() : 0;
        }

        void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }
    }
}
