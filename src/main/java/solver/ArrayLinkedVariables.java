/*
 * Holds the coefficients of one ArrayRow as a singly linked list over three slot-indexed arrays:
 * variable id, coefficient and next slot, with -1 ending the list. Each new variable is linked
 * after the last entry with a smaller id, so the list stays in ascending id order. Inserts and
 * removals through addVariable, putValue and removeVariable also adjust the variable's
 * usageInRowCount. Lookups walk the list from mHead, so their cost is linear in the entry count.
 */
package solver;

import java.util.Arrays;

/**
 * Linked list implementation of ArrayRowVariables
 */
public class ArrayLinkedVariables implements ArrayRow.ArrayRowVariables {
    /**
     * Coefficients strictly between -EPSILON and EPSILON count as zero: addVariable ignores such
     * additions and drops an entry whose sum lands in that band.
     */
    private static float EPSILON = 0.001f;
    /**
     * Owning row, passed to each variable's addToRow and removeFromRow.
     */
    final private ArrayRow mRow;
    protected final Cache mCache;
    /**
     * Number of live entries; every walk also stops after this many steps.
     */
    int currentSize = 0;
    private int mHead = -1;
    /**
     * Allocation cursor: before mDidFillOnce it is the highest slot handed out, so the next new
     * slot is mLast + 1; afterwards it holds the slot most recently freed.
     */
    private int mLast = -1;
    /**
     * Set once the cursor reaches the end of the arrays, switching allocation from appending to
     * reusing freed slots.
     */
    private boolean mDidFillOnce = false;
    /**
     * Parallel to mArrayValues and mNextIndices; removeVariable writes -1 here to mark a slot
     * free.
     */
    private int[] mArrayIndices;
    private float[] mArrayValues;
    private int[] mNextIndices;
    private int mArraySize = 8;

    private SolverVariable mDirtyVariable = null;

    ArrayLinkedVariables(ArrayRow row, Cache cache) {
        mArrayIndices = new int[mArraySize];
        mNextIndices = new int[mArraySize];
        mArrayValues = new float[mArraySize];
        mRow = row;
        mCache = cache;
    }

    /**
     * @return return the  the value of the variable at index in the linked list
     */
    @Override
    public float getValueAt(int index) {
        // index counts list positions from mHead, not array slots, so cost grows with index; an
        // index at or beyond currentSize gives 0.
        int count = 0;
        int node = mHead;
        while (node != -1 && count < currentSize) {
            if (count == index) {
                return mArrayValues[node];
            }
            node = mNextIndices[node];
            count++;
        }
        return 0;
    }

    /**
     * Adding a solver variable and its value to the ArrayLinkedVariables
     */
    @Override
    public void addVariable(SolverVariable variable, float value, boolean direction) {
        // A value within EPSILON of zero, such as 0.0005, changes nothing, not even usage counts.
        if (EPSILON > value && -EPSILON < value) {
            return;
        }
        // Empty list: the entry always goes into slot 0, whatever freed slots exist.
        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mNextIndices[mHead] = -1;
            variable.usageInRowCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!mDidFillOnce) {
                mLast++;
                if (mLast >= mArrayIndices.length) {
                    mDidFillOnce = true;
                    mLast = mArrayIndices.length - 1;
                }
            }
            return;
        }
        // Search for the same id; previous ends on the last entry with a smaller id, the point
        // where a new entry is linked in.
        int current = mHead;
        int previous = -1;
        int count = 0;
        while (current != -1 && (count < currentSize)) {
            if (mArrayIndices[current] == variable.id) {
                float amount = mArrayValues[current] + value;
                // Sums inside the EPSILON band snap to 0, e.g. 0.5 plus -0.4995 gives 0.0005, and
                // the entry is then unlinked.
                if (EPSILON > amount && -EPSILON < amount) {
                    amount = 0;
                }
                mArrayValues[current] = amount;
                if (amount == 0) {
                    if (current == mHead) {
                        mHead = mNextIndices[current];
                    } else {
                        mNextIndices[previous] = mNextIndices[current];
                    }
                    // direction decides whether the variable also drops this row; the usage count
                    // falls either way.
                    if (direction) {
                        variable.removeFromRow(mRow);
                    }
                    if (mDidFillOnce) {
                        mLast = current;
                    }
                    variable.usageInRowCount--;
                    currentSize--;
                }
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }
            current = mNextIndices[current];
            count++;
        }
        // Choose a slot: the next untouched one while still filling, otherwise mLast if it was
        // freed, else a value that forces the scan or growth below.
        int availableIndice = mLast + 1;
        if (mDidFillOnce) {
            if (mArrayIndices[mLast] == -1) {
                availableIndice = mLast;
            } else {
                availableIndice = mArrayIndices.length;
            }
        }
        // Linear scan for a slot marked -1, tried only when live entries leave room.
        if (availableIndice >= mArrayIndices.length && currentSize < mArrayIndices.length) {
            for (int i = 0; i < mArrayIndices.length; i++) {
                if (mArrayIndices[i] == -1) {
                    availableIndice = i;
                    break;
                }
            }
        }
        // No free slot: double capacity, copy all three arrays and take the first new slot; e.g.
        // with 8 slots full the entry goes to slot 8, capacity becomes 16 and mLast ends at 8.
        if (availableIndice >= mArrayIndices.length) {
            availableIndice = mArrayIndices.length;
            mArraySize *= 2;
            mDidFillOnce = false;
            mLast = availableIndice - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, mArraySize);
            mArrayIndices = Arrays.copyOf(mArrayIndices, mArraySize);
            mNextIndices = Arrays.copyOf(mNextIndices, mArraySize);
        }
        mArrayIndices[availableIndice] = variable.id;
        mArrayValues[availableIndice] = value;
        // Link after previous, or become the head when no stored id is smaller.
        if (previous != -1) {
            mNextIndices[availableIndice] = mNextIndices[previous];
            mNextIndices[previous] = availableIndice;
        } else {
            mNextIndices[availableIndice] = mHead;
            mHead = availableIndice;
        }
        variable.usageInRowCount++;
        variable.addToRow(mRow);
        currentSize++;
        if (!mDidFillOnce) {
            mLast++;
        }
        // Once the cursor passes the end it is clamped to the last slot and allocation switches to
        // reuse.
        if (mLast >= mArrayIndices.length) {
            mDidFillOnce = true;
            mLast = mArrayIndices.length - 1;
        }
    }

    @Override
    public final void putValue(SolverVariable variable, float value) {
        // Replaces rather than adds: an exact 0 removes the variable and its row membership, while
        // a small nonzero value is stored as given, with no EPSILON test.
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mNextIndices[mHead] = -1;
            variable.usageInRowCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!mDidFillOnce) {
                mLast++;
                if (mLast >= mArrayIndices.length) {
                    mDidFillOnce = true;
                    mLast = mArrayIndices.length - 1;
                }
            }
            return;
        }
        int current = mHead;
        int previous = -1;
        int count = 0;
        while (current != -1 && (count < currentSize)) {
            if (mArrayIndices[current] == variable.id) {
                mArrayValues[current] = value;
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }
            current = mNextIndices[current];
            count++;
        }
        int availableIndice = mLast + 1;
        if (mDidFillOnce) {
            if (mArrayIndices[mLast] == -1) {
                availableIndice = mLast;
            } else {
                availableIndice = mArrayIndices.length;
            }
        }
        if (availableIndice >= mArrayIndices.length && currentSize < mArrayIndices.length) {
            for (int i = 0; i < mArrayIndices.length; i++) {
                if (mArrayIndices[i] == -1) {
                    availableIndice = i;
                    break;
                }
            }
        }
        if (availableIndice >= mArrayIndices.length) {
            availableIndice = mArrayIndices.length;
            mArraySize *= 2;
            mDidFillOnce = false;
            mLast = availableIndice - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, mArraySize);
            mArrayIndices = Arrays.copyOf(mArrayIndices, mArraySize);
            mNextIndices = Arrays.copyOf(mNextIndices, mArraySize);
        }
        mArrayIndices[availableIndice] = variable.id;
        mArrayValues[availableIndice] = value;
        if (previous != -1) {
            mNextIndices[availableIndice] = mNextIndices[previous];
            mNextIndices[previous] = availableIndice;
        } else {
            mNextIndices[availableIndice] = mHead;
            mHead = availableIndice;
        }
        variable.usageInRowCount++;
        variable.addToRow(mRow);
        currentSize++;
        if (!mDidFillOnce) {
            mLast++;
        }
        if (currentSize >= mArrayIndices.length) {
            mDidFillOnce = true;
        }
        if (mLast >= mArrayIndices.length) {
            mDidFillOnce = true;
            mLast = mArrayIndices.length - 1;
        }
    }

    @Override
    public final void clear() {
        // Detaches each listed variable from this row, then resets the list and cursor; capacity
        // and array contents stay and are overwritten by later inserts.
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            SolverVariable variable = mCache.mIndexedVariables[mArrayIndices[current]];
            if (variable != null) {
                variable.removeFromRow(mRow);
            }
            current = mNextIndices[current];
            count++;
        }
        mHead = -1;
        mLast = -1;
        mDidFillOnce = false;
        currentSize = 0;
    }

    @Override
    public int getCurrentSize() {
        return currentSize;
    }

    @Override
    public boolean contains(SolverVariable variable) {
        if (mHead == -1) {
            return false;
        }
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {
                return true;
            }
            current = mNextIndices[current];
            count++;
        }
        return false;
    }

    @Override
    public float use(ArrayRow arrayRow, boolean removeFromDefinition) {
        // Substitutes for arrayRow's variable x: reads x's coefficient c here, removes x, then
        // adds c times each term of arrayRow.variables. Example: with 2·x here and terms 3·y and
        // -1·z there, this row gains 6·y and -2·z, merged with any existing y or z. If x is
        // absent, c is 0 and every addition is ignored.
        float value = getVariableValue(arrayRow.variable);
        removeVariable(arrayRow.variable, removeFromDefinition);
        ArrayRow.ArrayRowVariables variables = arrayRow.variables;
        int count = variables.getCurrentSize();
        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            float amount = variables.getVariableValue(v);
            addVariable(v, (value * amount), removeFromDefinition);
        }
        return value;
    }

    @Override
    public final float getVariableValue(SolverVariable variable) {
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {
                return mArrayValues[current];
            }
            current = mNextIndices[current];
            count++;
        }
        return 0;
    }

    @Override
    public SolverVariable getVariable(int index) {
        // Same position walk as getValueAt; the stored id is turned back into a SolverVariable
        // through the cache, null when index is out of range.
        int count = 0;
        int node = mHead;
        while (node != -1 && count < currentSize) {
            if (count == index) {
                return mCache.mIndexedVariables[mArrayIndices[node]];
            }
            node = mNextIndices[node];
            count++;
        }
        return null;
    }

    @Override
    public void divideByAmount(float amount) {
        // Divides each coefficient in place with float rules, so an amount of 0 gives infinities
        // or NaN; entries that shrink below EPSILON are kept.
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            mArrayValues[current] /= amount;
            current = mNextIndices[current];
            count++;
        }
    }

    /**
     * removes solverVariable from the linked list if it exists
     */
    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromDefinition) {
        if (mDirtyVariable == variable) {
            mDirtyVariable = null;
        }
        if (mHead == -1) {
            return 0;
        }
        int current = mHead;
        int previous = -1;
        int count = 0;
        // Here previous follows every step, so it is always the node just before current.
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {
                if (current == mHead) {
                    mHead = mNextIndices[current];
                } else {
                    mNextIndices[previous] = mNextIndices[current];
                }
                if (removeFromDefinition) {
                    variable.removeFromRow(mRow);
                }
                variable.usageInRowCount--;
                currentSize--;
                // Marks the slot free; its value stays in place and is still returned below.
                mArrayIndices[current] = -1;
                // In reuse mode the freed slot is the first candidate for the next insert.
                if (mDidFillOnce) {
                    mLast = current;
                }
                return mArrayValues[current];
            }
            previous = current;
            current = mNextIndices[current];
            count++;
        }
        return 0;
    }

    @Override
    public void invert() {
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            mArrayValues[current] *= -1;
            current = mNextIndices[current];
            count++;
        }
    }

    @Override
    public String toString() {
        // Each entry prints as " -> value : variable" in list order; an empty list gives "".
        String result = "";
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            result += " -> ";
            result += mArrayValues[current] + " : ";
            result += mCache.mIndexedVariables[mArrayIndices[current]];
            current = mNextIndices[current];
            count++;
        }
        return result;
    }
}
