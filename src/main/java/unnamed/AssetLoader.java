package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * <p>Loader for static assets: M3G models, PNG images, XOR-masked data from record stores,
 * and typed binary entries from resources or the file system. Also provides a gradient image
 * generator with Floyd-Steinberg dithering and an Adler-32 checksum.
 *
 * <p>Images are cached in a {@link Hashtable} by resource path. Model loading failures
 * (out of memory, corrupt files) return {@code null} rather than throwing.
 *
 * <p>Data loaded from record stores, and entries of type 1, are XOR-unmasked with a fixed key
 * before return.
 */
public final class AssetLoader {

    /** Cache of loaded images keyed by resource path. */
    private static Hashtable imageCache;

    /** ctor */
    private AssetLoader() {
    }

    /**
     * Loads one or more M3G models from a resource file.
     */
    public static final Object3D[] loadModels(String s) {
        // Out-of-memory errors and all exceptions both turn into null, so a null result means only
        // that the load failed, not why.
        try {
            return Loader.load(s);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads one or more M3G models from a byte array.
     */
    public static final Object3D[] loadModels(byte[] src, int off) {
        // Same null-on-failure rule as the path overload; off is where the M3G data starts within
        // src.
        try {
            return Loader.load(src, off);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens an InputStream for a resource, checking the record store first and falling back to the classloader.
     */
    public static final InputStream openResource(String p) {
        // A record store named like the resource path wins over the packaged resource, and its
        // bytes arrive already unmasked. Returns null when neither source exists.
        InputStream _input = null;
        byte[] _res;
        if ((_res = readRecordStore(p)) != null) {
            _input = new ByteArrayInputStream(_res);
        } else {
            _input = AssetLoader.class.getResourceAsStream(p);
        }
        return _input;
    }

    /**
     * Loads a UI image by resource path with caching.
     */
    public static final Image loadImage(String path) {
        // The cache is created on first use and again after clearImageCache has dropped it.
        Image image = null;
        if (imageCache == null) {
            imageCache = new Hashtable();
        } else {
            image = (Image) imageCache.get(path);
        }
        if (image == null) {
            try {
                InputStream input;
                // A missing resource or a decode failure yields null and is not cached, so a later
                // call tries the load again.
                if ((input = AssetLoader.class.getResourceAsStream(path)) != null) {
                    image = Image.createImage(input);
                    input.close();
                }
            } catch (Exception e) {
                image = null;
            }
            if (image != null) {
                imageCache.put(path, image);
            }
        }
        return image;
    }

    /**
     * Removes a specific image from the cache.
     */
    public static final void evictImage(String p) {
        if (imageCache == null) return;
        imageCache.remove(p);
    }

    /**
     * Clears the entire image cache.
     */
    public static final void clearImageCache() {
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
    }

    /**
     * Converts a MIDP Image to an RGBA M3G Image2D.
     */
    public static final Image2D toImage2D(Image dest) {
        Image2D _image = null;
        try {
            // RGBA keeps the image's alpha. Any failure while converting returns null.
            final int _format = Image2D.RGBA;
            _image = new Image2D(_format, dest);
        } catch (Exception e) {
        }
        return _image;
    }


    /**
     * Returns the unmasked first record of the named store, or null when the store is missing,
     * empty or unreadable. The store is never created, because createIfNecessary is false.
     */
    public static final byte[] readRecordStore(String s) {
        byte[] _res = null;
        RecordStore _rs = null;
        try {
            try {
                _rs = RecordStore.openRecordStore(s, false, RecordStore.AUTHMODE_PRIVATE, false);
            } catch (RecordStoreNotFoundException e) {
            } catch (RecordStoreException e) {
                _rs = null;
                _res = null;
            } catch (IllegalArgumentException e) {
                _rs = null;
                _res = null;
            }
            // Only one record is read, and any further records are ignored.
            if (_rs != null && _rs.getNumRecords() > 0) {
                RecordEnumeration _ren = _rs.enumerateRecords(null, null, false);
                _res = _rs.getRecord(_ren.nextRecordId());
            }
        } catch (Exception e) {
        } finally {
            try {
                if (_rs != null) _rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            if (_res != null) {
                // Unmasking runs after the store is closed, and also when an exception struck
                // after getRecord had returned.
                unmaskBytes(_res, 0, _res.length);
            }
            // returning here also swallows any error thrown while reading
            return _res;
        }
    }

    public static final void xorBytes(byte[] p, int off, int n) {
        // The call does nothing when the range runs past the array or n is not positive, so a
        // range is never partly processed. XOR with one constant byte undoes itself, so the same
        // call both masks and unmasks.
        if (p == null || off + n > p.length || n <= 0) return;
        for (int i = off; i < off + n && i < p.length; i++) {
            p[i] ^= (byte) (0xffffff8a ^ 0xffffffbb ^ 0xffffffce);
        }
    }

    public static final void unmaskBytes(byte[] p, int offset, int n) {
        xorBytes(p, offset, n);
    }


    /**
     * Adler-32 over bytes[i, i+n). 65521 is the largest prime below 2^16, and reducing on each
     * step keeps both sums small. For the single byte 0x01, a = 2 and b = 2, giving 0x00020002. An
     * empty range returns 1.
     */
    public static final int adler32(byte[] bytes, int i, int n) {
        int a = 1;
        int b = 0;
        for (n += i; i < n; ++i) {
            a = (a + (bytes[i] & 255)) % 65521;
            b = (b + a) % 65521;
        }
        return (b << 16) + a;
    }


    /**
     * Generates a 16x256 vertical gradient image from {@code topColor} (top) to {@code bottomColor} (bottom).
     * If {@code edgeColor} is non-zero, the last rows blend towards it.
     * <p>
     * Each channel is quantized to a multiple of 4 and the quantization error is diffused to
     * neighbouring pixels with 7/3/5/1 weights, alternating left-to-right and right-to-left scanlines.
     */
    public static final Image createGradientImage(int topColor, int bottomColor, int edgeColor) {
        // 16 columns by 256 rows, one gradient step per row.
        int rgbSize = 16 * 256;
        int[] pixels = new int[rgbSize];
        int r_c = (topColor >> 16) & 255;
        int g_c = (topColor >> 8) & 255;
        int b_c = topColor & 255;
        int r_s = (bottomColor >> 16) & 255;
        int g_s = (bottomColor >> 8) & 255;
        int b_s = bottomColor & 255;
        int r2_i = (edgeColor >> 16) & 255;
        int g2_i = (edgeColor >> 8) & 255;
        int b2_i = edgeColor & 255;
        boolean _last_greater_than = false;
        for (int i = 0; i < 256; i++) {

            // Linear step from top to bottom: row 0 is exactly topColor and row 255 exactly
            // bottomColor. For red going from 200 to 100, row 128 gives 200 - 12800/255 = 200 - 50
            // = 150.
            int _new_r = r_c - ((i * (r_c - r_s)) / 255);
            int _new_g = g_c - ((i * (g_c - g_s)) / 255);
            int _new_b = b_c - ((i * (b_c - b_s)) / 255);

            // Serpentine scan: even rows run from column 0 rightwards, odd rows from column 15
            // leftwards.
            int _check_i = (_last_greater_than) ? (15) : (0);
            // 64 levels per channel, so each kept value is a multiple of 4.
            int use_thresh = 256 / 4;
            // With a non-zero edgeColor, only rows 252-255 blend: the fraction is 51, 102, 153 and
            // 204 out of 255, so even row 255 never reaches edgeColor fully. Rows up to 251 give a
            // fraction of 0 or less and skip the blend.
            int _flipped = (edgeColor != 0) ? (i - 251) : (0);
            int _flip_fraction = (_flipped * 255) / 5;
            if (_flip_fraction > 0) {

                _new_r = ((_new_r * (255 - _flip_fraction)) / 255) + ((r2_i * _flip_fraction) / 255);
                _new_g = ((_new_g * (255 - _flip_fraction)) / 255) + ((g2_i * _flip_fraction) / 255);
                _new_b = ((_new_b * (255 - _flip_fraction)) / 255) + ((b2_i * _flip_fraction) / 255);

            }


            while (!_last_greater_than ? (_check_i < 16) : (_check_i >= 0)) {


                int _index = (i * 16) + _check_i;


                // The pixel slot already holds error pushed here by earlier pixels; adding it
                // before quantizing carries that error forward.
                int _check_r = ((pixels[_index] >> 16) & 255) + _new_r;

                // Example: 130 becomes 130*64/255 = 32, times 4 = 128, leaving an error of 2.
                _check_r = (_check_r * use_thresh) / 255;
                _check_r *= (256 / use_thresh);
                if (_check_r > 255) _check_r = 255;
                // The error is the value before quantizing minus the kept value, so it can be
                // negative.
                int _error_r = ((pixels[_index] >> 16) & 255) + _new_r - _check_r;
                // the pixel itself is written only after all three channels are done
                int _color = 255 << 24 | (_check_r << 16);
                // _f shifts each error share into the red bits of the packed neighbour pixels.
                int _f = 16;
                int _off = 16;
                diffuseError(_error_r, pixels, _off, _check_i, i, _f, _last_greater_than);

                int _check_g = ((pixels[_index] >> 8) & 255) + _new_g;

                _check_g = (_check_g * use_thresh) / 255;
                _check_g *= (256 / use_thresh);
                if (_check_g > 255) _check_g = 255;
                int _error_g = ((pixels[_index] >> 8) & 255) + _new_g - _check_g;
                _color = _color | (_check_g << 8);
                _f = 8;
                _off = 16;
                diffuseError(_error_g, pixels, _off, _check_i, i, _f, _last_greater_than);

                int _check_b = (pixels[_index] & 255) + _new_b;

                _check_b = (_check_b * use_thresh) / 255;
                _check_b *= (256 / use_thresh);
                if (_check_b > 255) _check_b = 255;
                int _error_b = (pixels[_index] & 255) + _new_b - _check_b;
                _color = _color | (_check_b);
                _f = 0;
                _off = 16;
                diffuseError(_error_b, pixels, _off, _check_i, i, _f, _last_greater_than);

                // This overwrites the error stored in the slot with the final opaque colour, so
                // all three channels must have read it first.
                pixels[_index] = _color;

                if (!_last_greater_than) _check_i++;
                else _check_i--;
            }
            // Flipping here makes the next row scan in the other direction.
            _last_greater_than = !_last_greater_than;

        }
        return Image.createRGBImage(pixels, 16, 256, false);
    }

    /**
     * Spreads one channel's error to pixels not yet visited: 7/16 ahead, 3/16 behind on the next
     * row, 5/16 below, 1/16 ahead on the next row. Directions mirror when flop is true. Each share
     * is truncated, so a small remainder is dropped. off is the row width.
     */
    private static void diffuseError(int error, int[] pixels, int off, int _check_i, int i, int _f, boolean flop) {

        int[] SP = new int[]{7, 3, 5, 1};
        int scale = SP[0] + SP[1] + SP[2] + SP[3];
        int flipX = flop ? -1 : 1;
        // Start of the next row
        final int _flop_off = (i + 1) * off;
        final boolean _left = (_check_i == 0);
        final boolean _right = (_check_i == off - 1);
        // True only on the last row, e.g. row 255 gives 4096 >= 4095, where nothing lies below to
        // receive error.
        final boolean _edge = (_flop_off >= (pixels.length - 1));
        // Next pixel in scan direction, if there is one
        if (flop ? !_left : !_right) {
            // Ahead on the same row
            pixels[(i * off) + _check_i + (flipX)] += ((error * SP[0]) / scale) << _f;
            if (!_edge)
                // Ahead on the next row
                pixels[_flop_off + _check_i + (flipX)] += ((error * SP[3]) / scale) << _f;
        }
        // Bottom
        if (!_edge) {
            // Behind on the next row
            int _x = flipX;
            // The behind-below pixel exists only when this pixel is not the first in its scan
            // direction.
            if (flop ? !_right : !_left) {
                _x = -flipX;
                pixels[_flop_off + _check_i + (_x)] += ((error * SP[1]) / scale) << _f;
            }
            // Down
            pixels[_flop_off + _check_i] += ((error * SP[2]) / scale) << _f;
        }
    }


    /**
     * Reads the entry of the given type (1-4) from a file.
     */

    public static final byte[] readFile(String path, int type) {
        // Returns null for a null path, a type outside 1-4, a missing file or a directory, or any
        // I/O or security failure.
        byte[] _res = null;
        try {
            if (path != null) {
                // The type is checked before any connection is opened.
                if (type < 1 || type > 4) return null;
                FileConnection _fc = null;
                _fc = (FileConnection) Connector.open(path, Connector.READ);
                if (_fc.exists() && !_fc.isDirectory()) {
                    InputStream _input = null;
                    if ((_input = _fc.openInputStream()) != null) {
                        _res = readEntryFromStream(_input, type);
                        _input.close();
                    }
                }
                if (_fc != null) _fc.close();
            }
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
        return _res;
    }


    /**
     * Reads the entry of the given type (1-4) from a resource.
     */

    public static final byte[] readResource(String path, int type) {
        // Goes through openResource, so a record store of the same name wins over the packaged
        // resource. A missing source gives null.
        byte[] _res = null;
        if (path != null) {
            if (type < 1 || type > 4) return null;
            InputStream _input = openResource(path);
            _res = readEntryFromStream(_input, type);
            try {
                if (_input != null) _input.close();
            } catch (IOException e) {
            }
        }
        return _res;
    }


    /**
     * Looks at no more than four entries. All header fields are little-endian ints. Returns the
     * first entry of the given type, unmasked for type 1, or null on a checksum mismatch, a stream
     * that ends early, or when none of the four entries match.
     */
    public static final byte[] readEntryFromStream(InputStream input, int type) {
        if (input == null) return null;
        if (type < 1 || type > 4) return null;
        DataInputStream _input = new DataInputStream(input);
        byte[] _res = null;
        byte[] _b = new byte[]{0, 0, 0, 0};
        int _v = 0;
        int _adler = 0;
        int i = 0;
        int iSize = 0;
        try {
            // each entry: type, checksum, size, then the data
            for (i = 0; i < 4; i++) {
                if (_res != null) break;
                _input.readFully(_b, 0, 4);
                _v = ByteReader.readIntAt(_b, 0, ByteReader.LITTLE_ENDIAN);
                _input.readFully(_b, 0, 4);
                _adler = ByteReader.readIntAt(_b, 0, ByteReader.LITTLE_ENDIAN);
                _input.readFully(_b, 0, 4);
                iSize = ByteReader.readIntAt(_b, 0, ByteReader.LITTLE_ENDIAN);
                if (_v == type) {
                    _res = new byte[iSize];
                    _input.readFully(_res, 0, iSize);
                    // The checksum covers the masked bytes, so it has to be checked before
                    // unmasking.
                    if (adler32(_res, 0, _res.length) != _adler) {
                        throw new IllegalArgumentException("Invalid checksum");
                    }
                    if (_v == 1)
                        unmaskBytes(_res, 0, _res.length);
                    break;
                } else {
                    // Skipping the entry's size leaves the stream at the next header.
                    _input.skipBytes(iSize);
                }
            }
        } catch (IllegalArgumentException e) {
            // A bad checksum gives null, never partly checked data.
            _res = null;
        } catch (EOFException e) {
            _res = null;
        } catch (IOException e) {
            _res = null;
        }
        return _res;
    }

}
