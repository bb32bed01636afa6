/*
 * Holds nine fixed step-number sequences, one per lesson day, and a list that indexes them by day.
 * LessonDay looks up a day's sequence at index numberOfDay - 1. It uses each entry, padded to two
 * digits, to build string resource names and step asset file names. An entry's array position is
 * the order in which the step is shown, and its value is the step number used in those names. The
 * arrays and the list are public static state shared by every LessonDay.
 */
package app.lesson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Only static data; nothing here is computed at run time.
 */
public final class DayStepOrders {

    /**
     * Day 1's sequence, steps 1 to 60 in ascending order, so position i holds step i + 1.
     */
    public static final Integer[] dayOrderSetA = new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
        25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60};

    /**
     * Day 2's sequence reorders the steps and mixes in numbers above 60, such as 61 to 75. The
     * array length is the number of steps the day has.
     */
    public static final Integer[] dayOrderSetB = new Integer[] {5, 6, 7, 10, 11, 9, 16, 15, 8, 13, 14, 12, 18, 17, 19, 21, 22, 25, 23, 24, 31, 32, 26, 27,
        61, 62, 63, 29, 64, 28, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 30, 20, 50, 49, 48, 45, 44, 46, 47, 2, 65, 1, 66, 3, 4, 67, 68, 69, 70, 51,
        71, 72, 52, 53, 54, 73, 74, 55, 56, 57, 58, 59, 60, 75
    };

    /**
     * Day 3; its values, up to 78, still fit the two-digit names built by LessonDay.
     */
    public static final Integer[] dayOrderSetC = new Integer[] {
        16, 10, 11, 9, 14, 13, 15, 12, 18, 19, 17, 5, 21, 20, 22, 7, 8, 32, 31, 25, 23, 61, 26, 62, 63, 29, 64, 28, 30, 41, 24, 27, 40, 42, 43, 50, 33,
        35, 34, 39, 36, 37, 38, 67, 68, 69, 70, 72, 52, 53, 54, 73, 71, 60, 74, 51, 55, 58, 59, 75, 56, 44, 45, 46, 6, 47, 48, 49, 65, 2, 1, 66, 3, 4,
        76, 77, 78, 57
    };

    /**
     * Days 4 to 6 use values up to 89 that are not contiguous, so a step number does not imply a
     * position.
     */
    public static final Integer[] dayOrderSetD = new Integer[] {
        1, 3, 2, 87, 4, 7, 8, 5, 86, 6, 71, 13, 85, 15, 16, 19, 22, 62, 76, 23, 43, 24, 83, 79, 25, 26, 27, 28, 33, 64, 67, 34, 35, 36, 21, 82, 37, 38,
        45, 48, 49, 46, 47, 39, 44, 65, 56, 60, 29, 63, 80, 55, 50, 69, 70, 61, 41, 73
    };

    public static final Integer[] dayOrderSetE = new Integer[] {
        22, 62, 76, 23, 43, 89, 51, 52, 53, 57, 1, 3, 2, 87, 4, 7, 8, 5, 86, 6, 71, 13, 15, 16, 19, 17, 50, 85, 69, 70, 61, 41, 73, 25, 26, 27, 28, 24,
        83, 79, 33, 64, 67, 34, 59, 37, 38, 45, 48, 49, 46, 47, 60, 29, 63, 80, 55, 54, 39, 44, 65, 56, 35, 36, 21, 82
    };

    public static final Integer[] dayOrderSetF = new Integer[] {
        25, 26, 27, 28, 15, 16, 19, 17, 5, 86, 6, 71, 13, 89, 51, 52, 53, 57, 66, 22, 62, 76, 23, 43, 1, 3, 2, 87, 4, 7, 8, 33, 64, 67, 34, 59, 81, 84,
        88, 78, 50, 85, 69, 70, 61, 41, 73, 37, 38, 45, 48, 49, 46, 47, 24, 83, 79, 60, 29, 63, 80, 55, 54, 39, 44, 65, 56, 35, 36, 21, 82
    };

    /**
     * Day 7 runs 1 to 86 in ascending order, except that 2 and 3 and also 53 and 54 are swapped.
     */
    public static final Integer[] dayOrderSetG = new Integer[] {
        1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,
        39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 54, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86
    };

    /**
     * Days 8 and 9 hold the same values 1 to 86, regrouped into blocks in a different order.
     */
    public static final Integer[] dayOrderSetH = new Integer[] {
        50, 51, 52, 54, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 31, 32, 33, 34, 35, 36, 37, 1, 3, 2, 4, 5, 6, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
        48, 49, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81,
        82, 83, 84, 85, 86, 25, 26, 27, 28, 29, 30
    };

    public static final Integer[] dayOrderSetI = new Integer[] {
        31, 32, 33, 34, 35, 36, 37, 25, 26, 27, 28, 29, 30, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 38, 39, 40, 41, 42,
        43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 54, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 1, 3, 2, 4, 5, 6, 65, 66, 67, 68, 69, 70, 71, 72, 73,
        74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86
    };

    /**
     * List position is the day number minus one, so reordering or inserting an array changes which
     * sequence every later day gets. LessonDay also treats the list size as the highest valid day.
     * Arrays.asList wraps the array of arrays, and the ArrayList copies those references, so it
     * holds the same arrays as the fields.
     */
    public static final ArrayList<Integer[]> dayOrderSets = new ArrayList(Arrays.asList(new Integer[][] { dayOrderSetA, dayOrderSetB, dayOrderSetC, dayOrderSetD, dayOrderSetE, dayOrderSetF, dayOrderSetG, dayOrderSetH, dayOrderSetI }));

}
