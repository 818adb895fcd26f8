package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/* a stream-based line reader that reads the text in chunks
   and detects the line separator from the data */
public final class LineReader
{
    private InputStreamReader reader; // the reader (which'll be used each update)

    // the current character buffer
    private char[]buffer=new char[64];
    private int bufferLength=0; // initially, this won't even contain anything

    private int bufferOffset=0; // offset where the readLine() method starts to read

    // the line buffer
    private StringBuffer lineBuilder=new StringBuffer(128);

    private String lineSeparator=new String(); // no default line separator (yet!)

    public boolean ready=false; // whether data has been read
    public int lineCount; // number of lines read

    public LineReader(InputStream is, // pass in the input stream and the encoding
            String path, /* optionally the path of the file to open */
            int sourceType, // file in buffer or resource?
            String encoding) /* the file format encoding (case-sensitive) */
    {
        // Any failure leaves reader null. isClosed() then returns true and readLine() returns
        // empty strings.
        try
            {
                // create the input reader using an encoding identifier string
                if(is==null) // the 'find file' code is located here
                    {
                        // sourceType 1 reads the whole resource into memory first; any other value
                        // opens it as a stream.
                        if(sourceType==1) // read the whole resource into a buffer
                            {
                                byte[]buffer=AssetLoader.readResource(path, 1); // open the file and read the bytes
                                if(buffer==null) // then report a failure
                                    {
                                        throw(new IOException("Failed to read from \""+path+"\"")) ; // then report an error
                                    }
                                
                                is=new ByteArrayInputStream(buffer);
                            }
                        else // conventional
                            {
                                is=AssetLoader.openResource(path);
                            }
                            
                        // then, if it's null, report the error
                        if(is==null)
                            {
                                throw(new IOException()); // finally, fail since the file wasn't found or couldn't read from
                            }
                    }

                this.reader=new InputStreamReader(is, encoding); // create that stream reader

                // Reads the first chunk now so that ready tells the caller at once whether any
                // data came.
                fillBuffer(); // load the file into the buffer
                lineCount=0;
            }
        catch ( UnsupportedEncodingException err ) // invalid encoding
            {
                reader=null; // detach
                try { if(path!=null) is.close(); } // close a stream this reader opened itself
                catch ( IOException err2 ) { }
            }
        catch ( IOException err ) // file sources failed % reads
            { }
    }

    public final boolean isClosed() { if(reader==null) { return true; } else return false; }

    public final String readLine()
    {
        // clear string contents
        lineBuilder.delete(0, lineBuilder.length());

        int delimiterOffset; // offset of first occurrence of delimiter specified
        // A line ends only at a separator or at end of stream. After the stream ends, every call
        // returns "" and still counts a line, so an empty string alone doesn't mark the end.
        do // continue retrieving strings until there are no delimiters or the buffer is empty (read all)
            {
                // find delimiter and if applicable, find the line separator
                delimiterOffset=findSeparator(bufferOffset);

                // indexOf scans the whole array, so matches past bufferLength are leftovers from
                // an earlier chunk and are treated as absent.
                if(delimiterOffset==-1||bufferLength<delimiterOffset) // this means that the delimiter is not in the buffer
                    {
                        // then, append remainder of buffer
                        lineBuilder.append(buffer, bufferOffset, bufferLength-bufferOffset); // append rest of buffer
                        // the line may continue in the next chunk of the file
                        fillBuffer();
                        bufferOffset=0;
                    }
                else
                    {
                        // fetch contained string
                        int delimiterSize=delimiterOffset-bufferOffset;

                        // avoid appending empty segments
                        if(delimiterSize>0)
                            lineBuilder.append(buffer, bufferOffset, delimiterSize);
                        
                        // move past the separator (a CR that ends the first chunk, before the separator is known, is one character)
                        bufferOffset=delimiterOffset+Math.max(lineSeparator.length(), 1);

                        // if the separator reaches past the buffer, continue in the next chunk
                        if(bufferOffset>=buffer.length)
                            {
                                bufferOffset-=buffer.length; // reset
                                fillBuffer();
                            }
                    }
            }
        while(delimiterOffset==-1&&bufferLength!=0); // execute until the end of stream or string

        lineCount++; // we still need to count lines

        return lineBuilder.toString(); // this returns the string with the last line
    }

    // reads the next chunk from the stream
    private void fillBuffer()
    {
        if(reader==null) // then a problem has occurred so update the status and bail out
            {
                bufferLength=0;
                ready=false;
                return;
            }

        try
            {
                // read from the current location and update the buffer information to reflect.
                bufferLength=reader.read(buffer);

                // End of stream goes through the same close path as a read error. Afterwards
                // reader is null and every later fill reports no data.
                if(bufferLength==-1) // end of stream
                    {
                        throw(new IOException()) ; // report an error (so that it can be "closed" properly)
                    }
                else if(bufferLength>0)
                    ready=true;
            }
        catch ( IOException err ) // file sources failed & reads
            { // fatal error: close file, shutdown
                bufferLength=0;
                ready=false;
                try { reader.close(); reader=null; } // close associated resources and detach file
                catch ( IOException err2 ) { }
            }
    }

    /* finds a line separator in the given buffer and determines the appropriate separator,
       also accepting line separators at the end of the buffer */
    private int findSeparator(int startOffset)
    {
        int cursor; /* for conversions or usage */

        // The first separator found fixes lineSeparator for the rest of the stream. CRLF is
        // searched first and wins if it appears anywhere after startOffset, then CR, then LF.
        if(lineSeparator.length()==0) // no delimiter yet?
            {
                if((cursor=indexOf(buffer, "\r\n", startOffset))>=bufferLength) // first test for CR /LF 
                    {
                        return -1;
                    }
                else
                    if(cursor!=-1)
                        { lineSeparator="\r\n"; }
                else
                    if((cursor=indexOf(buffer, "\r", startOffset))>=bufferLength) // then just a CR
                        {
                            return -1;
                        }
                else
                    if(cursor!=-1) // valid result?
                        {
                            // A CR in the last slot may be followed by an LF in the next chunk. So
                            // the separator stays unset, but the CR is still returned as a line
                            // end.
                            if(cursor!=buffer.length-1) // check whether separator is at end of the buffer
                                lineSeparator="\r";
                        }
                else
                    if((cursor=indexOf(buffer, "\n", startOffset))>=bufferLength) // finally, test for LF
                        {
                            return -1;
                        }
                else
                    if(cursor!=-1) // valid result?
                        { lineSeparator="\n"; }
            }
        else
            {
                if((cursor=indexOf(buffer, lineSeparator, startOffset))>=bufferLength)
                    {
                        return -1;
                    }
                // a two-character separator may be split at the end of the buffer
                if(cursor==-1&&lineSeparator.length()==2&&buffer[buffer.length-1]==lineSeparator.charAt(0))
                    cursor=buffer.length-1;
            }

        // -1 means there is no separator in the valid data; the caller then appends the chunk and
        // refills.
        return cursor;
    }

    // use own indexOf specialization
    private static int indexOf(char[] haystack, String needle, int start)
    {
        if(needle.length()==0||start<0) return -1; // can't index

        int x;

        for(int i=start; i<haystack.length; i++)
            { // test for substring
                // Stops at the array end, so a needle cut off there is no match. findSeparator
                // handles a split CRLF itself.
                for(x=0; x<needle.length()&&i+x<haystack.length&&haystack[i+x]==needle.charAt(x); x++);

                if(x==needle.length()) // found full string
                    { return i; }
            }

        return -1; // didn't find
    }
}
