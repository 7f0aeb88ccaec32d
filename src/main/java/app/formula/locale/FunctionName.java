package app.formula.locale;

/** One row of {@link FormulaNameTable}: a function key and its spelling in one locale. */
public class FunctionName {

    private final String locale;
    private final String name;
    private final String localizedName;

    /**
     * All three fields are final and set only here, so a row never changes after construction; no
     * argument is checked for null.
     */
    public FunctionName(String locale, String name, String localizedName) {
        this.locale = locale;
        this.name = name;
        this.localizedName = localizedName;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
