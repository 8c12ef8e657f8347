/*
 * add appends a task at the end and sifts it toward the root, and removeAt moves the last task
 * into the freed slot and sifts it up or down. swap updates both tasks' index fields so a stored
 * index always equals the task's slot, which lets remove go straight to a node without searching.
 * The size lives in a volatile field written through an atomic updater, and peek and remove lock
 * on the heap while add and removeAt take no lock of their own.
 */
package app.coroutine;

import jobs.HeapOwner;
import jobs.HeapTask;

import runtime.StringUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

// Binary min-heap of tasks ordered by compareTo; each task keeps its own index.
public class TaskHeap {
    /**
     * _size counts the occupied slots 0 to _size-1 and is written with plain set calls, not
     * compare-and-set.
     */
    public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(TaskHeap.class, "_size");
    private volatile int _size = 0;
    /**
     * Null until the first add; slots at or past _size hold null.
     */
    public HeapTask[] items;

    public final void add(HeapTask node) {
        node.setHeap((HeapOwner) this);
        HeapTask[] array = items;
        // The first add allocates four slots, and a full array is copied to twice its size, so the
        // fifth add grows 4 to 8 and the ninth 8 to 16.
        if (array == null) {
            array = new HeapTask[4];
            items = array;
        } else if (_size >= array.length) {
            Object[] copyOf = Arrays.copyOf(array, _size * 2);
            StringUtils.checkNotNullExpressionValue("copyOf(this, newSize)", copyOf);
            HeapTask[] copy = (HeapTask[]) copyOf;
            items = copy;
            array = copy;
        }
        int size = _size;
        // The size grows before the store and the new task takes the old size as its slot: the
        // first task goes to slot 0 and size becomes 1.
        SIZE_UPDATER.set(this, size + 1);
        array[size] = node;
        node.index = size;
        siftUp(size);
    }

    public final HeapTask peek() {
        HeapTask node;
        synchronized (this) {
            // Yields null when the array was never allocated or when every task has been removed,
            // because removeAt clears each vacated slot.
            node = items != null ? items[0] : null;
        }
        return node;
    }

    public final void remove(HeapTask node) {
        synchronized (this) {
            // A node whose heap was cleared by an earlier removeAt is skipped, so removing the
            // same node twice does nothing the second time.
            if (node.getHeap() != null) {
                removeAt(node.index);
            }
        }
    }

    public final HeapTask removeAt(int index) {
        HeapTask[] array = items;
        StringUtils.checkNotNull(array);
        // After the decrement, _size is the slot of the last task, and that slot ends up holding
        // the removed task.
        SIZE_UPDATER.set(this, _size - 1);
        sift:
        {
            // Removing the last slot needs no reordering: with three tasks, removing index 2 goes
            // straight to detaching.
            if (index < _size) {
                swap(index, _size);
                // For index 0 this gives 0 but is used only when index > 0; index 5 gives parent
                // 2.
                int parent = (index - 1) / 2;
                if (index > 0) {
                    HeapTask child = array[index];
                    StringUtils.checkNotNull(child);
                    HeapTask parentTask = array[parent];
                    StringUtils.checkNotNull(parentTask);
                    // A moved-in task smaller than its parent can only need to go up; otherwise
                    // the loop below lets it sink.
                    if (child.compareTo(parentTask) < 0) {
                        swap(index, parent);
                        siftUp(parent);
                        break sift;
                    }
                }
                while (true) {
                    // The children of slot i are 2i+1 and 2i+2, and a slot whose left child is
                    // past the size is a leaf; for index 1 with size 4, left is 3 and right 4 is
                    // out of range, so only slot 3 is compared.
                    int left = 2 * index + 1;
                    if (left >= _size) break;
                    HeapTask[] heap = items;
                    StringUtils.checkNotNull(heap);
                    int right = 2 * index + 2;
                    int smallestChild = left;
                    if (right < _size) {
                        HeapTask rightTask = heap[right];
                        StringUtils.checkNotNull(rightTask);
                        HeapTask leftTask = heap[left];
                        StringUtils.checkNotNull(leftTask);
                        if (rightTask.compareTo(leftTask) < 0) {
                            smallestChild = right;
                        }
                    }
                    HeapTask current = heap[index];
                    StringUtils.checkNotNull(current);
                    HeapTask smallest = heap[smallestChild];
                    StringUtils.checkNotNull(smallest);
                    // Ties stop the descent, so equal tasks keep their positions.
                    if (current.compareTo(smallest) <= 0) break;
                    swap(index, smallestChild);
                    index = smallestChild;
                }
            }
        }
        // The removed task now sits in the last slot; it loses its heap and gets index -1 before
        // its slot is cleared.
        HeapTask result = array[_size];
        StringUtils.checkNotNull(result);
        result.setHeap(null);
        result.index = -1;
        array[_size] = null;
        return result;
    }

    public final void siftUp(int index) {
        while (index > 0) {
            HeapTask[] heap = items;
            StringUtils.checkNotNull(heap);
            int parent = (index - 1) / 2;
            Comparable parentTask = heap[parent];
            StringUtils.checkNotNull(parentTask);
            HeapTask current = heap[index];
            StringUtils.checkNotNull(current);
            // Stops once the parent is not larger; from slot 6 the climb checks parent 2 and then
            // slot 0.
            if (parentTask.compareTo(current) <= 0) break;
            swap(index, parent);
            index = parent;
        }
    }

    public final void swap(int i, int j) {
        HeapTask[] array = items;
        StringUtils.checkNotNull(array);
        HeapTask task = array[j];
        StringUtils.checkNotNull(task);
        HeapTask task2 = array[i];
        StringUtils.checkNotNull(task2);
        array[i] = task;
        array[j] = task2;
        // Both index fields are updated so each moved task's index still matches its slot.
        task.index = i;
        task2.index = j;
    }
}
