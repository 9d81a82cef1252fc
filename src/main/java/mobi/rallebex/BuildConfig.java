package mobi.rallebex;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
