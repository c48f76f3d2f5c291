/*
 * Immutable pair of a tracking event type and its URL, compared by value so equal pairs collapse
 * into one entry in hash-based collections.
 */
package ru.welsavia.admodule.tracking;

public class Tracking {

    private final String mType;
    private final String mUrl;

    public Tracking(String type, String url) {
        mType = type;
        mUrl = url;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "Tracking {" +
                "\nmType='" + mType + '\'' +
                ", \nmUrl='" + mUrl + '\'' +
                "\n}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tracking)) return false;

        Tracking tracking = (Tracking) o;

        // Each field is compared null-safely: two nulls count as equal, while a null and a
        // non-null value do not.
        if (mType != null ? !mType.equals(tracking.mType) : tracking.mType != null) return false;
        if (mUrl != null ? !mUrl.equals(tracking.mUrl) : tracking.mUrl != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the usual 31 multiplier, and a null field contributes
        // 0, which matches the null handling in equals.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }
}
