package com.lorrivik.services.util;

@SuppressWarnings("SpellCheckingInspection")
public class NameUtil {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P",};
    private static final int SIZE = LETTERS.length;
    final static String SAMPLE_NAME = "Sample Name";
    final static String SET = "Set";
    final static String WHITE_SPACE = " ";

    /**
     * Returns name for the Ginsu sample located on given set and lane.
     *
     * @param totalSetsCount total count of sets
     * @param setIndex       index of the set in which the sample located
     * @param laneIndex      index of the lane on which the sample located
     * @return sample name for the Ginsu sample located on given set and lane
     */
    public static String getSampleNameForGinsu(int totalSetsCount, int setIndex, int laneIndex) {
        // When there are more than 8 sets, set indexes from SIZE (16) upward wrap back onto the
        // letters. The lane becomes even for these sets and odd for the others, e.g. set 17, lane
        // 3 gives "B06" and set 1, lane 3 gives "B05".
        if (totalSetsCount > 8) {
            if (setIndex >= SIZE) {
                setIndex = setIndex - SIZE;
                laneIndex = 2 * laneIndex;
            } else {
                laneIndex = 2 * laneIndex - 1;
            }
        }
        // Lanes below 10 are padded to two digits, e.g. "A03"; a negative lane gives "A0-1".
        if (laneIndex < 10) {
            // setIndex must be 0 to 15 after the wrap, otherwise ArrayIndexOutOfBoundsException is
            // thrown.
            return LETTERS[setIndex] + "0" + laneIndex;
        }
        return LETTERS[setIndex] + laneIndex;
    }

    /**
     * Returns name of set internal names.
     *
     * @param totalSetsCount total count of sets
     * @param setIndex       index of set
     * @return name of set internal names
     */
    public static String getSetNameForGinsu(int totalSetsCount, int setIndex) {
        // Uses the same wrap rule as getSampleNameForGinsu, so set 16 becomes "Set A".
        if (totalSetsCount > 8 && setIndex >= SIZE) {
            setIndex = setIndex - SIZE;
        }
        StringBuilder result = new StringBuilder();
        result.append("Set").append(" ").append(LETTERS[setIndex]);
        return result.toString();
    }

    /**
     * e.g. Set A Sample Name.
     *
     * @return e.g. Set A Sample Name
     */
    public static String getSampleColumnName(int setCount, int currentSet, boolean sampleName) {
        final StringBuilder sb = new StringBuilder();
        // Letters are used only when there are exactly 8 sets. Otherwise the number is 1-based,
        // e.g. currentSet 0 gives "Set 1".
        if (setCount == 8) {
            sb.append(SET).append(WHITE_SPACE).append(LETTERS[currentSet]);
        } else {
            sb.append(SET).append(WHITE_SPACE).append((currentSet + 1));
        }
        if (sampleName) {
            sb.append(WHITE_SPACE).append(SAMPLE_NAME);
        }
        return sb.toString();
    }

    /**
     * e.g. Set N Sample 2 (GG87) Ref0001
     *
     * @return e.g. Set N Sample 2 (GG87) Ref0001
     */
    public static String getSampleNameForNPlex(int setCount, int currentSet, String sampleName, final String sampleId) {
        if (sampleName == null) {
            // A null name prints as empty parentheses "()"; a null sampleId prints as "null".
            sampleName = "";
        }
        String sampleColumnName = getSampleColumnName(setCount, currentSet, false);
        return sampleColumnName + " (" + sampleName + ") " + sampleId;
    }

    /**
     * Verifies if the given name passes the naming file system convention.
     *
     * @param name name to be verified
     * @return {@code true} if the given name passes the naming file system convention and {@code false} otherwise
     */
    public static boolean isNameValid(String name) {
        // Passes only for non-empty names without : | ? / * " < >. A null name throws
        // NullPointerException.
        String pattern = "[^:\\|?/*\"<>]+";
        return name.matches(pattern);
    }
}
