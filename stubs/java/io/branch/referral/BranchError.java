// Stand-in for the Branch SDK's BranchError.
package io.branch.referral;

/**
 * Only ERR_NO_LINK exists in this stub, while the Branch SDK's BranchError defines a whole set of
 * negative error codes.
 */
public class BranchError {
    public static final int ERR_NO_LINK = -1;

    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
