package cz.telravia.app.models.model;

/**
 * One card of the services grid: its label and the id of its drawable.
 */
public class ServicesGridModel {

    private String name;
    private int imageResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
