/*
 * Shows modal information, warning, error and yes/no dialogs, with localized titles and texts
 * looked up through Messages. Public methods pick a title and a dialog kind, then call a private
 * open helper that builds a MyMessageDialog and passes it to UI.openDialogInUIThread. Exceptions
 * and IStatus objects are mapped onto these dialogs: a StatusException is unwrapped to its status,
 * a message containing java.net.UnknownHostException gets the server-unreachable text, and
 * anything else is shown as an error with its message appended. Overloads without a Shell use the
 * display's active shell, which is null when no shell of the application is active.
 */
package ca.ralvivio.controls;

import ca.ralvivio.controls.status.IStatus;
import ca.ralvivio.controls.status.IStatusHandler;
import ca.ralvivio.controls.status.StatusException;
import ca.ralvivio.controls.ui.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class MessageUtil {
	/**
	 * Used only when show(IStatus) finds no usable shell, so the status is logged instead of
	 * displayed.
	 */
	private static final Logger logger = Logger.getLogger(MessageUtil.class.getName());

	/**
	 * Button labels are resolved once, when the class loads; in each dialog built below, the first
	 * label of the array is button index 0.
	 */
	public static final String CONFIRMER = Messages.getString("CONFIRMER");

	public static final String ANNULER = Messages.getString("ANNULER");

	public static final String YES = Messages.getString("YES");

	public static final String NO = Messages.getString("NO");

	public static final String OK = Messages.getString("OK");

	public static final String CANCEL = Messages.getString("CANCEL");

	public static void cannotConnectToServerExceptionMsg() {
		MessageUtil.errorMsg(Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}

	public static void cannotConnectToServerExceptionMsg(final Shell shell) {
		MessageUtil.errorMsg(shell, Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}

	public static void unexpectedExceptionMsg(Shell parent) {
		MessageUtil.bugMsg(parent, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}

	@Deprecated
	public static void unexpectedExceptionMsg() {
		MessageUtil.bugMsg(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}

	/**
	 * A null exception falls back to the generic message with no details. Otherwise the text
	 * search means any exception whose message mentions java.net.UnknownHostException, even a
	 * wrapping one, is reported as the server being unreachable rather than as an error.
	 */
	public static void unexpectedExceptionMsg(Exception e) {
		if (e != null) 
		{
			if (e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException"))
			{
				MessageUtil.cannotConnectToServerExceptionMsg();
			}
			else
			{
				MessageUtil.bugMsg(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n" + e.getMessage());
			}
		} 
		else 
		{
			MessageUtil.unexpectedExceptionMsg();
		}
	}

	/**
	 * Off the UI thread the work goes through syncExec, so the calling thread blocks until
	 * intern_show has returned.
	 */
	public static void show(final Shell shell, final Exception e) 
	{
		if (UI.isCurrentThreadIsUIThread()) 
		{
			intern_show(shell, e);
		} 
		else 
		{
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					intern_show(shell, e);
				}
			});
		}
	}

	@Deprecated
	public static void show(final Exception e) {
		MessageUtil.show(Display.getDefault().getActiveShell(), e);
	}

	/**
	 * Uses the same classification as unexpectedExceptionMsg(Exception), but with an explicit
	 * parent. It also sends a StatusException to show(Shell, IStatus) and drops the state that
	 * call returns.
	 */
	static void intern_show(Shell shell, Exception e) {
		if (e == null) {
			MessageUtil.unexpectedExceptionMsg(shell);
		} else {
			if (e instanceof StatusException) {
				MessageUtil.show(shell, ((StatusException) e).getStatus());
			} else {
				if (e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException")) {
					MessageUtil.cannotConnectToServerExceptionMsg(shell);
				} else {
					MessageUtil.bugMsg(shell, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n"
						+ e.getMessage());
				}
			}
		}
	}

	@Deprecated
	public static void warningMsg(String msg) {
		MessageUtil.openWarning(Display.getDefault().getActiveShell(), Messages.getString("AVERTISSEMENT"), msg);
	}

	public static void warningMsg(Shell shell, String msg) {
		MessageUtil.openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}

	@Deprecated
	public static void errorMsg(String msg) {
		MessageUtil.openWarning(Display.getDefault().getActiveShell(), Messages.getString("AVERTISSEMENT"), msg);
	}

	/**
	 * Opens a warning-kind dialog titled AVERTISSEMENT, exactly like warningMsg; the error-kind
	 * dialog is opened only through bugMsg and the BUG severity.
	 */
	public static void errorMsg(Shell shell, String msg) {
		MessageUtil.openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}

	public static void bugMsg(Shell parent, String msg) {
		MessageUtil.openError(parent, Messages.getString("ERREUR"), msg);
	}

	@Deprecated
	public static void bugMsg(String msg) {
		MessageUtil.openError(Display.getDefault().getActiveShell(), Messages.getString("ERREUR"), msg);
	}

	public static void infoMsg(Shell parent, String msg) {
		MessageUtil.openInformation(parent, Messages.getString("INFORMATION"), msg);
	}

	@Deprecated
	public static void infoMsg(String msg) {
		MessageUtil.openInformation(Display.getDefault().getActiveShell(), Messages.getString("INFORMATION"), msg);
	}

	/**
	 * Returns NOT_HANDLED without opening anything when there is no active shell or it is
	 * disposed.
	 */
	public static IStatusHandler.State show(IStatus status) {
		Shell shell = Display.getDefault().getActiveShell();
		if ((shell != null) && !shell.isDisposed()) {
			return show(shell, status);
		}
		else
		{
			logger.log(Level.INFO, "Could not show status " + status + ".  No main shell available");
			return IStatusHandler.State.NOT_HANDLED;
		}
	}

	/**
	 * A null or disposed shell is treated as a caller error and throws, while a null status is
	 * simply reported as NOT_HANDLED.
	 */
	public static IStatusHandler.State show(Shell shell, IStatus status) {
		if (shell == null)
		{
			throw new NullPointerException("shell");
		}
		if (shell.isDisposed())
		{
			throw new IllegalArgumentException("shell is disposed");
		}
		if (status == null)
		{
			return IStatusHandler.State.NOT_HANDLED;
		}
		// Every severity except NEED_MORE_INFO, including unlisted ones that reach default, ends
		// with HANDLED once its dialog closes. Only NEED_MORE_INFO reports the user's answer: YES
		// gives HANDLED_POSITIVE and any other result gives HANDLED_NEGATIVE.
		switch (status.getSeverity()) {
			case INFO:
				MessageUtil.openInformation(shell, Messages.getString("INFORMATION"), status.getMessage());
				break;
			case WARNING:
			case ERROR:
				MessageUtil.openWarning(shell, Messages.getString("AVERTISSEMENT"), status.getMessage());
				break;
			case NEED_MORE_INFO:
				return openQuestion(shell, Messages.getString("QUESTION"), status.getMessage()) ? IStatusHandler.State.HANDLED_POSITIVE : IStatusHandler.State.HANDLED_NEGATIVE;
			case BUG:
				// String concatenation uses the exception's toString(), so the class name appears
				// along with its message after a blank line.
				if (status.getException() != null) {
					MessageUtil.openError(shell, Messages.getString("ERREUR"), status.getMessage() + "\r\n\r\n" + status.getException());
				} else {
					MessageUtil.openError(shell, Messages.getString("ERREUR"), status.getMessage());
				}
				break;

			default:
				break;
		}

		return IStatusHandler.State.HANDLED;
	}

	/**
	 * The active shell may be null here, in which case the dialog gets no parent shell.
	 */
	public static boolean askAreYouSure() {
		return MessageUtil.openQuestion(Display.getDefault().getActiveShell(), Messages.getString("QUESTION"), Messages.getString("ETES_VOUS_CERTAINS"));
	}

	public static boolean askQuestion(String msg) {
		return MessageUtil.askQuestion(Display.getDefault().getActiveShell(), msg);
	}

	public static boolean askQuestion(Shell shell, String msg) {
		return MessageUtil.openQuestion(shell, Messages.getString("QUESTION"), msg);
	}

	/**
	 * Returns true only when the dialog reports index 0, the OK label; every other result counts
	 * as a refusal.
	 */
	private static boolean openConfirm(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { OK, CANCEL }, 0);

		if (UI.openDialogInUIThread(dialog) == 0) {
			return true;
		} else {
			return false;
		}
	}

	private static void openError(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.ERROR, new String[] { OK }, 0);

		UI.openDialogInUIThread(dialog);
	}

	private static void openInformation(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.INFORMATION, new String[] { OK }, 0);

		UI.openDialogInUIThread(dialog);
	}

	/**
	 * YES is at index 0, so a result of 0 means YES, and anything else, including NO, yields
	 * false.
	 */
	private static boolean openQuestion(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { YES, NO }, 0);

		if (UI.openDialogInUIThread(dialog) == 0) {
			return true;
		} else {
			return false;
		}
	}

	private static void openWarning(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.WARNING, new String[] { OK }, 0);

		UI.openDialogInUIThread(dialog);
	}

}
