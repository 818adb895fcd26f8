package unnamed;

/* a small growable stack of integers */
public final class IntStack
{
    private int[] values; // stack array
    public int size; // number of values on the stack

    public IntStack(int capacity)
    {
        // Capacity is at least 1 so that doubling can always grow the array.
        if(capacity<1)
            capacity=1;

        values=new int[capacity];
    }

    // push, pop and index push operations
    public final int push(int value)
    {     
        // resize stack
        ensureCapacity(1);
        
        values[size]=value;
        // Returns the index the value landed at, 0 for the first push.
        return size++; // return index of element
    }

    // resize array if necessary
    private void ensureCapacity(int extra)
    {
        // Doubles the capacity, or grows to exactly the needed size if that is larger. For
        // example, 4 becomes 8.
        int needed; // needed capacity
        if((needed=size+extra)>values.length)
            {
                int newCapacity; // new capacity

                // increase by factor of two or, if necessary, to the needed capacity
                if((newCapacity=values.length<<1)<needed) newCapacity=needed;

                // copy data
                int[] newData=new int[newCapacity]; // new array
                System.arraycopy(values, 0, newData, 0, values.length);
                values=null;
                values=newData;
            }
    }

    public final int pop()
    {
        // Popping an empty stack throws ArrayIndexOutOfBoundsException before size changes.
        int value=values[size-1];
        size--;
        return value;
    }
}
