/*
 * Stand-in for the phone's JSR-184 (M3G) file loader: any data that starts with the M3G file
 * identifier gives one placeholder scene (a World with a Background, a Mesh and a Group).
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public class Loader {
    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        // resources come from the running MIDlet's jar, as on the phone
        Class owner = MIDletBridge.getCurrentMIDlet() != null ? MIDletBridge.getCurrentMIDlet().getClass() : Loader.class;
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        return load(data.toByteArray(), 0);
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (offset + i >= data.length || data[offset + i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        Appearance appearance = new Appearance();
        appearance.setPolygonMode(new PolygonMode());
        appearance.setCompositingMode(new CompositingMode());
        World world = new World();
        world.setBackground(new Background());
        world.addChild(new Mesh(new VertexBuffer(), new TriangleStripArray(new int[] { 0, 1, 2 }, new int[] { 3 }), appearance));
        world.addChild(new Group());
        return new Object3D[] { world };
    }
}
