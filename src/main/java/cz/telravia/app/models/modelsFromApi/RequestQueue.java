/*
 * Gson-read snapshot of a request's place in a queue: its placement, an optional time estimate and
 * a list of operators. Each operator carries an id, a name, its own estimate, a club, a rating, a
 * photo and a current flag. No setters exist, so deserialization is the only way the fields get
 * values.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestQueue {

    /**
     * Primitive, so a missing "placement" key yields 0 rather than null.
     */
    @SerializedName("placement")
    @Expose
    private int placement;
    /**
     * Boxed, so callers must handle null when the estimate is absent.
     */
    @SerializedName("time_estimation")
    @Expose
    private Integer timeEstimation;
    @SerializedName("operators")
    @Expose
    private List<RequestQueueOperator> operators;

    public int getPlacement() {
        return placement;
    }

    public Integer getTimeEstimation() {
        return timeEstimation;
    }

    public List<RequestQueueOperator> getOperators() {
        return operators;
    }

    public class RequestQueueOperator {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("time_estimation")
        @Expose
        private Integer timeEstimation;
        @SerializedName("club")
        @Expose
        private Club club;
        @SerializedName("rating")
        @Expose
        private Float rating;
        @SerializedName("photo")
        @Expose
        private String photo;
        /**
         * Primitive flag, so it reads as false when the key is absent.
         */
        @SerializedName("current")
        @Expose
        private boolean current;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public Float getRating() {
            return rating;
        }

        public Club getClub() {
            return club;
        }

        public boolean isCurrent() {
            return current;
        }

        public Integer getTimeEstimation() {
            return timeEstimation;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
