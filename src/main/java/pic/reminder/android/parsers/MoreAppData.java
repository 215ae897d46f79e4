/*
 * Plain holder for one entry of a list of other apps, filled through its setters.
 */
package pic.reminder.android.parsers;

/**
 * One app of the more-apps list: its title, description, icon address and store link.
 */
public class MoreAppData {

    /**
     * The fields start as empty strings, so getters return "" rather than null until set; a setter
     * stores whatever it is given, null included.
     */
    String title = "";
    String description = "";
    String image = "";
    String url = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
