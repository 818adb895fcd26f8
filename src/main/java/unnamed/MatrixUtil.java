/*
 * Static helpers that move vectors in and out of an M3G Transform through one shared 16-float
 * buffer, so each call overwrites what the previous one left there. compose writes three axes into
 * index groups 0/4/8, 1/5/9 and 2/6/10 and an origin into 3/7/11, and extractRow reads back those
 * same groups.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public abstract class MatrixUtil {
    public static Transform scratch = new Transform();
    private static float[] matrixBuffer = new float[16];
    static {
        scratch = new Transform();
    }

    public static final void extractRow(int row, Vector4 result, Transform matrix) {
        loadMatrix(matrix);
        // Row 0 returns the axisX given to compose with w 0, and row 3 returns its origin with w
        // 1; any other row leaves result unchanged.
        switch (row) {
            case 0:  result.set(matrixBuffer[0],  matrixBuffer[4],  matrixBuffer[8],  matrixBuffer[12]); break; // X
            case 1:  result.set(matrixBuffer[1],  matrixBuffer[5],  matrixBuffer[9],  matrixBuffer[13]); break; // Y
            case 2:  result.set(matrixBuffer[2],  matrixBuffer[6],  matrixBuffer[10], matrixBuffer[14]); break; // Z
            case 3:  result.set(matrixBuffer[3],  matrixBuffer[7],  matrixBuffer[11], matrixBuffer[15]);         // T
        }
    }

    private static void loadMatrix(Transform matrix) {
        matrix.get(matrixBuffer);
    }

    public static final Transform compose(Transform dst, Vector4 axisX, Vector4 axisY, Vector4 axisZ, Vector4 origin) {
        matrixBuffer[0]  = axisX.components[0];
        matrixBuffer[4]  = axisX.components[1]; // column-order
        matrixBuffer[8]  = axisX.components[2];
        // Indices 12, 13 and 14 are zeroed and 15 is set to 1, so extractRow for rows 0 to 2
        // returns w = 0 and row 3 returns w = 1.
        matrixBuffer[12] = 0;

        matrixBuffer[1]  = axisY.components[0];
        matrixBuffer[5]  = axisY.components[1];
        matrixBuffer[9]  = axisY.components[2];
        matrixBuffer[13] = 0.0f;

        matrixBuffer[2]  = axisZ.components[0];
        matrixBuffer[6]  = axisZ.components[1];
        matrixBuffer[10] = axisZ.components[2];
        matrixBuffer[14] = 0.0f;

        if (origin != null) {
            matrixBuffer[3] = origin.components[0];
            matrixBuffer[7] = origin.components[1];
            matrixBuffer[11]= origin.components[2];
        } else {
            matrixBuffer[3] = 0.0f;
            matrixBuffer[7] = 0.0f;
            matrixBuffer[11]= 0.0f;
        }
        matrixBuffer[15] = 1.0f;

        dst.set(matrixBuffer);
        return dst;
    }
}
