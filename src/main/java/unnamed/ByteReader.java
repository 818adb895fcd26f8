package unnamed;

/* provides ways for a class to read raw data from byte arrays */
public final class ByteReader
{
    private int position=0; // data position
    private byte[]data=null; // file being read

    private int byteOrder=0; // current byte-order
    public final static int LITTLE_ENDIAN=0, BIG_ENDIAN=1;

    public ByteReader(int byteOrder) { setByteOrder(byteOrder); }

    public final void setData(byte[] data) { this.data=null; this.data=data; position=0; } // resets seek pointer

    // byteOrder information
    public final void setByteOrder(int value) // sets the default byte order
    {
        // Unknown values are ignored, leaving the previous order in place.
        switch(value)
            {
            case BIG_ENDIAN: byteOrder=BIG_ENDIAN; break;
            case LITTLE_ENDIAN: byteOrder=LITTLE_ENDIAN; break;
            }
    }

    /**
     * Adler-32 over data[start, start+size). An empty range returns 1.
     */
    public final int adler32(int start, int size)
    {
        int a=1, b=0;

        for(int count=start, length=start+size; count<length; count++)
            {
                // Reducing by 65521 on each step keeps a and b below 65521, so the sums never
                // overflow an int.
                a=(a+(data[count]&0xff))%65521; // get bytes and avoid sign expansion
                b=(b+a)%65521;
            }
        
        // b goes in the high 16 bits and a in the low 16. For example, the single byte 1 gives
        // a=2, b=2, which is 0x00020002. A large b makes the int negative.
        return (b<<16)+a;
    }

    /**
     * There is no bounds check here. A later read past the end throws
     * ArrayIndexOutOfBoundsException, which CollisionMesh.load relies on.
     */
    public final void skip(int byteCount) { position+=byteCount; }

    /* reads a four-byte integer in the current byte order */
    public final int readInt()
    {
        int value=0;
        switch(byteOrder)
            {
            // Operands evaluate left to right, so the four position++ read consecutive bytes.
            // Bytes 01 02 03 04 give 0x04030201 here and 0x01020304 big-endian. Position always
            // advances by 4.
            case LITTLE_ENDIAN: value=(data[position++]&0xff)|((data[position++]&0xff)<<8)|((data[position++]&0xff)<<16)|((data[position++]&0xff)<<24); break;
            case BIG_ENDIAN: value=((data[position++]&0xff)<<24)|((data[position++]&0xff)<<16)|((data[position++]&0xff)<<8)|(data[position++]&0xff); break;
            }

        return value;
    }


    /* reads a float number from the stream */
    public final float readFloat() { return Float.intBitsToFloat(readInt()); }


    /* reads a four-byte integer from the given byte-stream and index */
    public static final int readIntAt(byte[] data, /* data */
            int index, /* index in data */
            int byteOrder)
    {
        int value=0;

        switch(byteOrder)
            {
            // Reads index to index+3 without changing any reader state.
            case LITTLE_ENDIAN: value=(data[index++]&0xff)|((data[index++]&0xff)<<8)|((data[index++]&0xff)<<16)|((data[index]&0xff)<<24); break;
            case BIG_ENDIAN: value=((data[index++]&0xff)<<24)|((data[index++]&0xff)<<16)|((data[index++]&0xff)<<8)|(data[index]&0xff); break;
            }

        return value;
    }
}
