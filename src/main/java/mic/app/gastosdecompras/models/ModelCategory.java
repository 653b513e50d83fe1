/*
 * An immutable value for one report row: its five fields are set only by the constructor and read
 * through plain getters.
 */
package mic.app.gastosdecompras.models;

/** One report row: a category's movements summed. */
public class ModelCategory {

    private final String category;
    private final double amount;
    private final int count;
    private final String sign;
    private final int pk;

    public ModelCategory(String category, double amount, int count, String sign, int pk) {
        this.category = category;
        this.amount = amount;
        this.count = count;
        this.sign = sign;
        this.pk = pk;
    }

    public String getCategory() { return category; }

    public double getAmount() { return amount; }

    public int getCount() { return count; }

    public String getSign() { return sign; }

    public int getPk() { return pk; }
}
