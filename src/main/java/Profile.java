/**
 * A saved player profile, stored as one record of the profile record store.
 */
public class Profile {
    private String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
