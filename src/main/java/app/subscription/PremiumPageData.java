/*
 * Three parallel tables of resource ids for the premium pages: a title string, a description
 * string and an image for each page. PremiumPageFragment reads all three at its pageIndex.
 */
package app.subscription;

public final class PremiumPageData {

    /**
     * All three arrays have 9 entries and share one index, so entry n of each belongs to the same
     * page; a new page needs an entry in all three.
     */
    public static final int[] titles = new int[]{
            2131886818,
            2131886828,
            2131886832,
            2131886813,
            2131886806,
            2131886826,
            2131886809,
            2131886811,
            2131886830,
    };
    public static final int[] descriptions = new int[]{
            2131886817,
            2131886827,
            2131886831,
            2131886812,
            2131886805,
            2131886825,
            2131886808,
            2131886810,
            2131886829,
    };
    public static final int[] gifResourceIds = new int[]{
            2131820561,
            2131820569,
            2131820558,
            2131820556,
            2131820549,
            2131820567,
            2131820551,
            2131820553,
            2131820572,
    };
}
