/*
 * A mutable holder: FragmentSubUsers flips enabled after a server update, and toString supplies
 * the two-line text its list rows show.
 */
package mic.app.gastosdecompras.models;

/** A sub-user row of the sub-users screen. */
public class ModelSubuser {
    public int pk;
    public String email, name;
    public boolean enabled;

    public ModelSubuser(int pk, String email, String name, boolean enabled) {
        this.pk = pk;
        this.email = email;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public String toString() { return name + "\n" + email; }
}
