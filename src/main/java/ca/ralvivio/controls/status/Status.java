package ca.ralvivio.controls.status;

import java.io.Serializable;

/**
 * Result of an operation: a required severity and code, plus a message, an optional cause and
 * optional serializable data.
 */
public class Status implements IStatus {
    private static final long serialVersionUID = 1L;

    /**
     * Shared OK instance; readResolve hands it back for deserialized statuses that match it.
     */
    public static final IStatus OK_STATUS = new Status("OK", Severity.OK, "", null, null);

    public static final IStatus UNSUPPORTED_OPERATION_STATUS = new Status("UNSUPPORTED_OPERATION", Severity.ERROR, "", null, null);

    private Severity severity;

    private String message;

    private Throwable exception;

    private String code;

    private Serializable data;

    /**
     * Leaves every field null, so none of the constructor's null checks apply.
     */
    public Status() {

    }

    public Status(Severity severity) {
        this(severity, "", null);
    }

    public Status(Severity severity, String message) {
        this(severity, message, null);
    }

    public Status(Severity severity, Throwable exception) {
        // The null message becomes "" in the main constructor.
        this(severity, null, exception);
    }

    public Status(Severity severity, String message, Throwable exception) {
        // "NULL_CODE" marks a status without a code; equalsByCode never matches it.
        this("NULL_CODE", severity, message, exception, null);
    }

    public Status(String code, Severity severity, String message, Throwable exception, Serializable data) {

        // Code and severity are required, while a null message is stored as "" so getMessage never
        // returns null after construction.
        if (code == null || severity == null) {
            throw new NullPointerException();
        }

        this.severity = severity;
        this.message = message == null ? "" : message;
        this.exception = exception;
        this.code = code;
        this.data = data;
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public boolean isOK() {
        if (severity == Severity.OK) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOkToProceed() {
        // OK, INFO and WARNING let processing continue; every other severity, such as ERROR or
        // BUG, stops it.
        if ((severity == Severity.OK) || (severity == Severity.INFO) || (severity == Severity.WARNING)) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return String.format("Status %s, Code %s, Message: %s, Exception: %s", severity, code, message, exception);
    }

    /**
     * Builder statique de status, forçant la cohérence de celui si lors de sa création. Pour utiliser cette classe, il sera
     * nécessaire d'instancier un Builder sur la classe Builder, puis d'utiliser l'instance retournée pour remplir les
     * propriétés, puis de créer l'instance de Status en utilisant la méthode de création.
     * 
     */
    public final static class Builder {
        /**
         * Starts null, so build() throws NullPointerException unless setSeverity was called.
         */
        private Severity severity;

        private String message = "";

        private Throwable exception;

        /**
         * Same default code as the shorter Status constructors.
         */
        private String code = "NULL_CODE";

        private Serializable data;

        /**
         * Getter de la propriété data
         * 
         * @return data
         */
        public Serializable getData() {
            return data;
        }

        /**
         * Getter de la sévérité
         * 
         * @return une severity
         */
        public Severity getSeverity() {
            return severity;
        }

        /**
         * Getteur du message d'information
         * 
         * @return un message
         */
        public String getMessage() {
            return message;
        }

        /**
         * Getteur de l'exception
         * 
         * @return une exception
         */
        public Throwable getException() {
            return exception;
        }

        /**
         * Getteur du code
         * 
         * @return un code
         */
        public String getCode() {
            return code;
        }

        /**
         * Setteur de la propriété data
         * 
         * @param data
         *            un objet serializable
         * @return l'instance de builder
         */
        public Builder setData(Serializable data) {
            this.data = data;
            return this;
        }

        /**
         * Setteur de la sévérité
         * 
         * @param severity
         *            la sévérité
         * @return l'instance de builder
         */
        public Builder setSeverity(Severity severity) {
            this.severity = severity;
            return this;
        }

        /**
         * Setteur du message
         * 
         * @param message
         *            le message de status
         * @return l'instance de builder
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Setteur de l'exception
         * 
         * @param exception
         *            l'exception génératrice
         * @return l'instance de builder
         */
        public Builder setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        /**
         * Setteur du code
         * 
         * @param code
         *            le code du status
         * @return l'instance de builder
         */
        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        /**
         * Création de l'instance du status
         * 
         * @return une instance nouveau status
         */
        public Status build() {
            // Checks code and severity and turns a null message into "", as the constructor does.
            return new Status(code, severity, message, exception, data);
        }
    }

    /**
     * Méthode permettant de conserver une implémentation singleton pour le status OK
     * 
     * @return l'instance restaurée du status.
     */
    private Object readResolve() {
        // Exception and data are not compared, so a matching OK status loses them on
        // deserialization; subclasses never collapse to OK_STATUS.
        if (OK_STATUS.getCode().equals(this.getCode()) && OK_STATUS.getSeverity() == this.getSeverity()
                        && OK_STATUS.getMessage().equals(this.getMessage()) && OK_STATUS.getClass().equals(this.getClass())) {
            return OK_STATUS;
        } else {
            return this;
        }

    }

    /**
     * Compare les codes, si ces derniers sont différents de "NULL_CODE"
     * 
     * @param other
     *            l'autre statut à comparer
     * @return vrai/faux
     */
    public boolean equalsByCode(IStatus other) {
        // Any status with "NULL_CODE", even compared with itself, is never equal by code.
        if (other == null || "NULL_CODE".equals(this.getCode()) || "NULL_CODE".equals(other.getCode()))
            return false;
        else
            return this.getCode().equals(other.getCode());
    }

    /**
     * Implémentation naive de la méthode
     */
    public IStatus getStatus(String code) {
        // A single status can only answer for itself: it returns this on a match, otherwise null.
        if (code == null)
            throw new IllegalArgumentException();
        if (getCode().equals(code))
            return this;
        else
            return null;
    }

    /**
     * Implementation naive de getStatus
     */
    public IStatus getStatus(Severity severity) {
        if (severity == null)
            throw new IllegalArgumentException();
        if (severity == getSeverity())
            return this;
        else
            return null;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    /**
     * Unlike the constructor, this keeps a null message as is.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Unlike the constructor, this accepts null.
     */
    public void setCode(String code) {
        this.code = code;
    }

}
