// Stand-in for the commercial NTLM library's (jespa) security provider exception.
package jespa.security;

public class SecurityProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityProviderException(String message) {
        super(message);
    }
}
