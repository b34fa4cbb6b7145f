package ca.ralvivio.controls.status;

/**
 * Classe exception accompagnée d'un status.
 * 
 */
public class StatusException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Le status
     */
    private final IStatus status;

    /**
     * Constructeur prenant un status en paramètre.
     * 
     * @param status
     *            un status
     */
    public StatusException(IStatus status) {
        // The message reads as "SEVERITY : message", and the status exception becomes the cause; a
        // null status gives neither.
        super((status == null ? null : status.getSeverity() + " : " + status.getMessage()),
                        (status == null ? null : status.getException()));
        this.status = status;

    }

    /**
     * Getter du status
     * 
     * @return un status
     */
    public IStatus getStatus() {
        return status;
    }

    /**
     * Méthode statique permettant de lancer une exception si le status ne permet pas de poursuivre
     * 
     * @param status
     *            un status
     * @throws StatusException
     *             exception contenant un status de sévérité impropre
     */
    public static void throwNonOkToProceed(IStatus status) throws StatusException {
        // The status must not be null. Only severities that block processing are thrown.
        if (!status.isOkToProceed()) {
            throw new StatusException(status);
        }
    }

    /**
     * Méthode statique permettant de lancer une StatusException de sevérité BUG
     * 
     * @param message
     *            le message de la StatusException, sera le message du bug
     * @throws StatusException
     *             le bug signalé
     */
    public static void throwNewBug(String message) throws StatusException {
        // Always throws, so this method never returns normally.
        throw new StatusException(new Status(IStatus.Severity.BUG, message));
    }
}
