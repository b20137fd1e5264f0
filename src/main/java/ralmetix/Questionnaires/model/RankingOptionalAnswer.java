/*
 * Parcelable pairing of one OptionalAnswer with the rank the user gave it. writeToParcel writes
 * the answer and then the rank, and readFromParcel reads them back in the same order. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

//This is used for Ranking multiple option model
public class RankingOptionalAnswer implements Parcelable {
    private OptionalAnswer optionalAnswer;
    /**
     * Primitive, so it is 0 until set; nothing here limits its range or checks for repeated ranks.
     */
    private int rankValue;

    public OptionalAnswer getOptionalAnswer() {
        return optionalAnswer;
    }

    public void setOptionalAnswer(OptionalAnswer optionalAnswer) {
        this.optionalAnswer = optionalAnswer;
    }

    public int getRankValue() {
        return rankValue;
    }

    public void setRankValue(int rankValue) {
        this.rankValue = rankValue;
    }

    public RankingOptionalAnswer() {
    }

    public RankingOptionalAnswer(OptionalAnswer opAnswer, int rank) {
        this.optionalAnswer = opAnswer;
        this.rankValue = rank;
    }

    public RankingOptionalAnswer(Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null optionalAnswer is written as null and read back as null; the rank always follows
        // it.
        dest.writeParcelable(this.getOptionalAnswer(), flags);
        dest.writeInt(this.getRankValue());
    }

    public void readFromParcel(Parcel source) {
        // Read with OptionalAnswer's class loader, which resolves the class name recorded by
        // writeParcelable.
        this.setOptionalAnswer((OptionalAnswer) source.readParcelable(OptionalAnswer.class.getClassLoader()));
        this.setRankValue(source.readInt());
    }

    /**
     * Android finds this static field to rebuild ranked answers, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<RankingOptionalAnswer> CREATOR = new Creator<RankingOptionalAnswer>() {
        @Override
        public RankingOptionalAnswer createFromParcel(Parcel in) {
            return new RankingOptionalAnswer(in);
        }

        @Override
        public RankingOptionalAnswer[] newArray(int size) {
            return new RankingOptionalAnswer[size];
        }
    };
}
