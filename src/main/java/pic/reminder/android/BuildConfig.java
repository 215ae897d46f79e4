package pic.reminder.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	/** Whether the project is in debug mode */
	public static final boolean DEBUG = false;
	/** This project's application id */
	public static final String APPLICATION_ID = "pic.reminder.android";
	/** This project's build type */
	public static final String BUILD_TYPE = "release";
	/** This project's version name */
	public static final String VERSION_NAME = "1.1.0";
	/** This project's version code */
	public static final int VERSION_CODE = 10;
}
