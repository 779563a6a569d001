/*
 * A Matrix that logs every pre and post translate, scale and rotate call, as a type code plus its
 * arguments, before applying it, so the transform can be saved and rebuilt by replaying the calls
 * in order. saveToBundle and saveToEditor write one type key and one parameter key per action.
 * restoreFromBundle and loadFromPreferences read them back into parallel lists and pass them to
 * replay, which calls the same methods on the destination and so records them again. setValues,
 * and set from a plain Matrix, throw because their effect can't be expressed as a logged call.
 */
package com.bramerel.in.photo.collage;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;

import java.util.ArrayList;

public class RecordingMatrix extends Matrix {

    // Recorded operation types, also used as persisted values
    private static final int POST_TRANSLATE = 0;
    private static final int POST_SCALE_PIVOT = 1;
    private static final int POST_SCALE = 2;
    private static final int POST_ROTATE_PIVOT = 3;
    private static final int POST_ROTATE = 4;
    private static final int PRE_TRANSLATE = 5;
    private static final int PRE_SCALE_PIVOT = 6;
    private static final int PRE_SCALE = 7;
    private static final int PRE_ROTATE_PIVOT = 8;
    private static final int PRE_ROTATE = 9;

    /**
     * One logged call: its type code and its arguments in call order. For example,
     * POST_SCALE_PIVOT holds {sx, sy, px, py}.
     */
    public static final class MatrixAction {
        public int type;
        public float[] params;

        public MatrixAction(int type, float[] params) {
            this.type = type;
            this.params = params;
        }
    }

    /**
     * Kept in call order, which matters because matrix products don't commute; replaying in
     * another order gives a different transform.
     */
    public ArrayList<MatrixAction> actions = new ArrayList<MatrixAction>();

    public RecordingMatrix() {
        super();
    }

    @Override
    public boolean postRotate(float degrees) {
        // The entry is logged before delegating, so it exists even if the superclass call returns
        // false.
        actions.add(new MatrixAction(POST_ROTATE, new float[] { degrees }));
        return super.postRotate(degrees);
    }

    @Override
    public boolean postRotate(float degrees, float px, float py) {
        actions.add(new MatrixAction(POST_ROTATE_PIVOT, new float[] { degrees, px, py }));
        return super.postRotate(degrees, px, py);
    }

    @Override
    public boolean postScale(float sx, float sy, float px, float py) {
        actions.add(new MatrixAction(POST_SCALE_PIVOT, new float[] { sx, sy, px, py }));
        return super.postScale(sx, sy, px, py);
    }

    @Override
    public boolean postScale(float sx, float sy) {
        actions.add(new MatrixAction(POST_SCALE, new float[] { sx, sy }));
        return super.postScale(sx, sy);
    }

    @Override
    public boolean postTranslate(float dx, float dy) {
        actions.add(new MatrixAction(POST_TRANSLATE, new float[] { dx, dy }));
        return super.postTranslate(dx, dy);
    }

    @Override
    public boolean preRotate(float degrees) {
        actions.add(new MatrixAction(PRE_ROTATE, new float[] { degrees }));
        return super.preRotate(degrees);
    }

    @Override
    public boolean preRotate(float degrees, float px, float py) {
        actions.add(new MatrixAction(PRE_ROTATE_PIVOT, new float[] { degrees, px, py }));
        return super.preRotate(degrees, px, py);
    }

    @Override
    public boolean preScale(float sx, float sy, float px, float py) {
        actions.add(new MatrixAction(PRE_SCALE_PIVOT, new float[] { sx, sy, px, py }));
        return super.preScale(sx, sy, px, py);
    }

    @Override
    public boolean preScale(float sx, float sy) {
        actions.add(new MatrixAction(PRE_SCALE, new float[] { sx, sy }));
        return super.preScale(sx, sy);
    }

    @Override
    public boolean preTranslate(float dx, float dy) {
        actions.add(new MatrixAction(PRE_TRANSLATE, new float[] { dx, dy }));
        return super.preTranslate(dx, dy);
    }

    @Override
    public void reset() {
        actions.clear();
        super.reset();
    }

    @Override
    public void set(Matrix src) {
        if (src instanceof RecordingMatrix) {
            RecordingMatrix rMatrix = (RecordingMatrix) src;
            // The entries are shared with the source list, not cloned, so editing a MatrixAction's
            // params later affects both matrices.
            rMatrix.copyActionsTo(actions);
        } else {
            throw new UnsupportedOperationException();
        }
        super.set(src);
    }

    @Override
    public void setValues(float[] values) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces dst's contents with this log's entries; a null dst is ignored.
     */
    public void copyActionsTo(ArrayList<MatrixAction> dst) {
        if (dst != null) {
            dst.clear();
            dst.addAll(actions);
        }
    }

    /**
     * Reads the type keys SAVE_MATRIX_ACTIONS<puzzleKey>_0, _1 and so on, until one is missing
     * (read as -1). Each type is paired with the float array under the matching
     * SAVE_MATRIX_PARAMETERS key. A missing array is kept as null and later skipped by replay.
     * scaleX and scaleY are passed on to rescale positions.
     */
    public static RecordingMatrix restoreFromBundle(RecordingMatrix dst, Bundle bundle, int puzzleKey, boolean clearFirst,
                                                    float scaleX, float scaleY) {
        int actionType;
        int index = 0;
        String prefix = "SAVE_MATRIX_ACTIONS" + puzzleKey + "_";
        ArrayList<Integer> types = new ArrayList<Integer>();
        ArrayList<float[]> paramsList = new ArrayList<float[]>();
        actionType = bundle.getInt(prefix + 0, -1);
        // The loop stops at the first gap, so actions stored after a missing index are not read.
        while (actionType >= 0) {
            types.add(actionType);
            String params_key = "SAVE_MATRIX_PARAMETERS" + puzzleKey + "_" + index;
            float[] parameters = bundle.getFloatArray(params_key);
            paramsList.add(parameters);

            index++;
            actionType = bundle.getInt(prefix + index, -1);
        }

        return replay(dst, types, paramsList, clearFirst, scaleX, scaleY);
    }

    /**
     * Reads the same scheme from preferences but with w in every key; for example, the type of
     * action 2 is read from SAVE_MATRIX_ACTIONS7_480_2 when puzzleKey is 7 and w is 480.
     * Parameters are stored as separate floats keyed by the parameter prefix plus n, and replay
     * runs unscaled.
     */
    public static RecordingMatrix loadFromPreferences(RecordingMatrix dst, SharedPreferences pref, int puzzleKey,
                                                      int w, boolean clearFirst) {
        int actionType;
        int actionIndex = 0;
        String prefix = "SAVE_MATRIX_ACTIONS" + puzzleKey + "_" + w + "_";
        ArrayList<Integer> types = new ArrayList<Integer>();
        ArrayList<float[]> paramsList = new ArrayList<float[]>();
        actionType = pref.getInt(prefix + 0, -1);

        while (actionType >= 0) {
            types.add(actionType);
            String params_key = "SAVE_MATRIX_PARAMETERS" + puzzleKey + "_" + w + "_" + actionIndex + "_";
            int key_index = 0;
            // Counts consecutive parameter keys from 0 to size the array. A float missing at index
            // n ends the count and drops any later ones.
            while (pref.contains(params_key + key_index)) {
                key_index++;
            }
            float[] parameters = new float[key_index];
            for (int paramIndex = 0; paramIndex < key_index; paramIndex++) {
                // The -1 default never applies here, because every key read was just found by
                // contains.
                parameters[paramIndex] = pref.getFloat(params_key + paramIndex, -1f);
            }
            paramsList.add(parameters);
            actionIndex++;
            prefix = "SAVE_MATRIX_ACTIONS" + puzzleKey + "_" + w + "_";
            actionType = pref.getInt(prefix + actionIndex, -1);
        }

        return replay(dst, types, paramsList, clearFirst, 1.0f, 1.0f);
    }

    /**
     * Writes one int key and one float-array key per action, indexed from 0 in log order. Keys
     * beyond the current count that already exist in the bundle are left as they are.
     */
    public void saveToBundle(Bundle bundle, int puzzleKey) {
        int index = 0;
        int size = actions.size();
        while (index < size) {
            MatrixAction action = actions.get(index);
            String actions_key = "SAVE_MATRIX_ACTIONS" + puzzleKey + "_" + index;
            bundle.putInt(actions_key, action.type);
            String params_key = "SAVE_MATRIX_PARAMETERS" + puzzleKey + "_" + index;
            bundle.putFloatArray(params_key, action.params);
            index++;
        }
    }

    /**
     * Uses the same keys as saveToBundle, written through StateWriter's putInt and putFloatArray.
     */
    public void saveToEditor(StateWriter editor, int puzzleKey) {
        int index = 0;
        int size = actions.size();
        while (index < size) {
            MatrixAction action = actions.get(index);
            String actions_key = "SAVE_MATRIX_ACTIONS" + puzzleKey + "_" + index;
            editor.putInt(actions_key, action.type);
            String params_key = "SAVE_MATRIX_PARAMETERS" + puzzleKey + "_" + index;
            editor.putFloatArray(params_key, action.params);
            index++;
        }
    }

    public static RecordingMatrix replay(RecordingMatrix dst, ArrayList<Integer> types, ArrayList<float[]> paramsList, boolean clearFirst, float scaleX,
                                         float scaleY) {
        // A null argument, or lists of different sizes, returns a fresh identity matrix and leaves
        // dst untouched.
        if (dst == null || types == null || paramsList == null || types.size() != paramsList.size()) {
            return new RecordingMatrix();
        }

        // Without clearFirst, the calls are applied on top of dst's current transform and appended
        // to its log.
        if (clearFirst) {
            dst.reset();
        }
        float[] parameters;
        int size = types.size();
        for (int index = 0; index < size; index++) {
            int actionType = types.get(index);
            parameters = paramsList.get(index);
            // Entries with null parameters, an unknown type code or the wrong argument count are
            // skipped silently, so a damaged entry drops only that step.
            if (parameters == null) {
                continue;
            }
            switch (actionType) {
                case POST_TRANSLATE: {
                    if (parameters.length == 2) {
                        // Only positions are scaled: translations and pivots are multiplied by
                        // scaleX and scaleY, while scale factors and angles pass through. A saved
                        // postTranslate(10, 20) restored with scaleX 2 and scaleY 0.5 becomes
                        // postTranslate(20, 10).
                        dst.postTranslate(parameters[0] * scaleX, parameters[1] * scaleY);
                    }
                    break;
                }
                case POST_SCALE_PIVOT: {
                    if (parameters.length == 4) {
                        // The pivot moves with the size change, while sx and sy stay as saved.
                        dst.postScale(parameters[0], parameters[1], parameters[2] * scaleX,
                                parameters[3] * scaleY);
                    }
                    break;
                }
                case POST_SCALE: {
                    if (parameters.length == 2) {
                        dst.postScale(parameters[0], parameters[1]);
                    }
                    break;
                }
                case POST_ROTATE_PIVOT: {
                    if (parameters.length == 3) {
                        dst.postRotate(parameters[0], parameters[1] * scaleX, parameters[2] * scaleY);
                    }
                    break;
                }
                case POST_ROTATE: {
                    if (parameters.length == 1) {
                        dst.postRotate(parameters[0]);
                    }
                    break;
                }

                case PRE_TRANSLATE: {
                    if (parameters.length == 2) {
                        dst.preTranslate(parameters[0] * scaleX, parameters[1] * scaleY);
                    }
                    break;
                }
                case PRE_SCALE_PIVOT: {
                    if (parameters.length == 4) {
                        dst.preScale(parameters[0], parameters[1], parameters[2] * scaleX,
                                parameters[3] * scaleY);
                    }
                    break;
                }
                case PRE_SCALE: {
                    if (parameters.length == 2) {
                        dst.preScale(parameters[0], parameters[1]);
                    }
                    break;
                }
                case PRE_ROTATE_PIVOT: {
                    if (parameters.length == 3) {
                        dst.preRotate(parameters[0], parameters[1] * scaleX, parameters[2] * scaleY);
                    }
                    break;
                }
                case PRE_ROTATE: {
                    if (parameters.length == 1) {
                        dst.preRotate(parameters[0]);
                    }
                    break;
                }
            }

        }
        return dst;
    }

}
