/*
 * Resizable byte buffer; the constructor raises any size below 1 to 1.
 */
package unnamed;

public final class ByteStore{
    public byte[] data;
    
    public ByteStore(int size){
        if(size < 1) size = 1;
        
        data = new byte[size];
    }
    
    public final void resize(int size){
        // An unchanged size does nothing; otherwise the first min(old, new) bytes are kept, so
        // shrinking truncates and growing pads with zeros.
        if(size != data.length){
            byte[] buffer = new byte[size];
            
            System.arraycopy(data, 0, buffer, 0, Math.min(data.length, size));
            
            data = null;
            data = buffer;
        }
    }
}
