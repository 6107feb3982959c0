/*
 * Each matrix lives in a 64-byte direct buffer in native byte order, held in a static map under an
 * id from a counter. Each shadowed method looks the buffer up by that id, does the arithmetic in
 * Java on a copied float array, and writes the result back. A new matrix starts as identity. Ids
 * are never reused, and any call with a deleted or unknown id throws NullPointerException from the
 * map lookup.
 */
package prisavel.net.mapsv3_java.shadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map renderer's native library: a pure-Java Robolectric shadow for the JNI half of
 * org.oscim.renderer.GLMatrix (libvtm-jni), which has no build for this platform. Registered for
 * every Robolectric run in robolectric.properties, so that VTM's real MapView and Map work there.
 * Matrices are 4x4 floats, column-major (OpenGL / android.opengl.Matrix convention, the same as
 * GLMatrix's Java statics frustumM/invertM).
 */
@Implements(className = "org.oscim.renderer.GLMatrix", isInAndroidSdk = false)
public class ShadowGLMatrix {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, ByteBuffer> MATS = new ConcurrentHashMap<>();

    private static FloatBuffer fb(long p) { return MATS.get(p).asFloatBuffer(); }
    private static float[] arr(long p) { float[] m = new float[16]; fb(p).get(m); return m; }
    private static void put(long p, float[] m) { fb(p).put(m, 0, 16); }
    private static float[] identityArr() { float[] m = new float[16]; m[0] = m[5] = m[10] = m[15] = 1; return m; }
    /** r = a * b (column-major). */
    private static float[] mul(float[] a, float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) {
            float s = 0; for (int k = 0; k < 4; k++) s += a[i + 4 * k] * b[k + 4 * j];
            r[i + 4 * j] = s;
        }
        return r;
    }
    private static void prjPoint(float[] m, float[] v, int o, boolean threeD, float[] dst, int d) {
        float x = v[o], y = v[o + 1], z = threeD ? v[o + 2] : 0f;
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        float rx = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
        float ry = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
        float rz = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
        dst[d] = rx; dst[d + 1] = ry; if (threeD) dst[d + 2] = rz;
    }

    @Implementation protected static long alloc() {
        long p = NEXT.getAndIncrement();
        ByteBuffer b = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder());
        MATS.put(p, b);
        put(p, identityArr());
        return p;
    }
    @Implementation protected static void delete(long p) { MATS.remove(p); }
    @Implementation protected static ByteBuffer getBuffer(long p) { return MATS.get(p).duplicate(); }
    @Implementation protected static void set(long p, float[] m) { put(p, m); }
    @Implementation protected static void get(long p, float[] m) { fb(p).get(m, 0, 16); }
    @Implementation protected static void copy(long dst, long src) { put(dst, arr(src)); }
    @Implementation protected static void identity(long p) { put(p, identityArr()); }
    @Implementation protected static void mul(long p, long rhs) { put(p, mul(arr(p), arr(rhs))); }
    /** this = lhs * rhs */
    @Implementation protected static void smul(long p, long lhs, long rhs) { put(p, mul(arr(lhs), arr(rhs))); }
    /** this = this * rhs */
    @Implementation protected static void smulrhs(long p, long rhs) { put(p, mul(arr(p), arr(rhs))); }
    /** this = lhs * this */
    @Implementation protected static void smullhs(long p, long lhs) { put(p, mul(arr(lhs), arr(p))); }
    @Implementation protected static void strans(long p, long src) {
        float[] s = arr(src), r = new float[16];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) r[i + 4 * j] = s[j + 4 * i];
        put(p, r);
    }
    @Implementation protected static void prj(long p, float[] v) { prjPoint(arr(p), v, 0, true, v, 0); }
    @Implementation protected static void prj3D(long p, float[] v, int off, int cnt) {
        float[] m = arr(p); for (int i = 0; i < cnt; i++) prjPoint(m, v, (off + i) * 3, true, v, (off + i) * 3);
    }
    @Implementation protected static void prj2D(long p, float[] v, int off, int cnt) {
        float[] m = arr(p); for (int i = 0; i < cnt; i++) prjPoint(m, v, (off + i) * 2, false, v, (off + i) * 2);
    }
    /** renderer only; count semantics guessed (points, bounded by both arrays). */
    @Implementation protected static void prj2D2(long p, float[] src, int so, float[] dst, int dOff, int len) {
        float[] m = arr(p);
        for (int i = 0; i < len && (so + i) * 2 + 1 < src.length && (dOff + i) * 2 + 1 < dst.length; i++)
            prjPoint(m, src, (so + i) * 2, false, dst, (dOff + i) * 2);
    }
    /** like android.opengl.Matrix.setRotateM (angle in degrees). */
    @Implementation protected static void setRotation(long p, float a, float x, float y, float z) {
        float[] rm = identityArr();
        double rad = Math.toRadians(a);
        float s = (float) Math.sin(rad), c = (float) Math.cos(rad);
        if (x == 1f && y == 0f && z == 0f) { rm[5] = c; rm[10] = c; rm[6] = s; rm[9] = -s; }
        else if (x == 0f && y == 1f && z == 0f) { rm[0] = c; rm[10] = c; rm[8] = s; rm[2] = -s; }
        else if (x == 0f && y == 0f && z == 1f) { rm[0] = c; rm[5] = c; rm[1] = s; rm[4] = -s; }
        else {
            float len = (float) Math.sqrt(x * x + y * y + z * z);
            if (len != 1f) { x /= len; y /= len; z /= len; }
            float nc = 1f - c, xy = x * y, yz = y * z, zx = z * x, xs = x * s, ys = y * s, zs = z * s;
            rm[0] = x * x * nc + c; rm[4] = xy * nc - zs; rm[8] = zx * nc + ys;
            rm[1] = xy * nc + zs; rm[5] = y * y * nc + c; rm[9] = yz * nc - xs;
            rm[2] = zx * nc - ys; rm[6] = yz * nc + xs; rm[10] = z * z * nc + c;
        }
        put(p, rm);
    }
    @Implementation protected static void setScale(long p, float x, float y, float z) {
        float[] m = identityArr(); m[0] = x; m[5] = y; m[10] = z; put(p, m);
    }
    @Implementation protected static void setTranslation(long p, float x, float y, float z) {
        float[] m = identityArr(); m[12] = x; m[13] = y; m[14] = z; put(p, m);
    }
    @Implementation protected static void setTransScale(long p, float tx, float ty, float scale) {
        float[] m = identityArr(); m[0] = scale; m[5] = scale; m[12] = tx; m[13] = ty; put(p, m);
    }
    @Implementation protected static void setValueAt(long p, int pos, float v) { fb(p).put(pos, v); }
    /** renderer only (depth offset); approximated, irrelevant headless. */
    @Implementation protected static void addDepthOffset(long p, int delta) {
        FloatBuffer b = fb(p); b.put(10, b.get(10) * (1 + delta / (float) (1 << 10)));
    }
}
