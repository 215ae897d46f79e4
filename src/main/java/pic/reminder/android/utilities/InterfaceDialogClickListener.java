package pic.reminder.android.utilities;

/**
 *	Callback for a dialog button click.
 */
public interface InterfaceDialogClickListener {
	
	
	void onClick();
	
}
