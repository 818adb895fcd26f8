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

    public static final Transform compose(Transform dst, Vector4 scale, Vector4 row2, Vector4 row1, Vector4 origin) {
        matrixBuffer[0]  = scale.components[0];
        matrixBuffer[4]  = scale.components[1]; // column-order
        matrixBuffer[8]  = scale.components[2];
        matrixBuffer[12] = 0;

        matrixBuffer[1]  = row2.components[0];
        matrixBuffer[5]  = row2.components[1];
        matrixBuffer[9]  = row2.components[2];
        matrixBuffer[13] = 0.0f;

        matrixBuffer[2]  = row1.components[0];
        matrixBuffer[6]  = row1.components[1];
        matrixBuffer[10] = row1.components[2];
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
