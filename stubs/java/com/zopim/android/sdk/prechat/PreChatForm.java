// Stand-in for the Zopim chat SDK's PreChatForm: what the pre-chat form asks the visitor for.
package com.zopim.android.sdk.prechat;

import java.io.Serializable;

/**
 * ZopimChat uses NOT_REQUIRED for all five parts when a session sets no form.
 */
public final class PreChatForm implements Serializable {
    public enum Field {
        NOT_REQUIRED, OPTIONAL, REQUIRED, OPTIONAL_EDITABLE, REQUIRED_EDITABLE
    }

    private final Field name, email, phoneNumber, department, message;

    public PreChatForm(Field name, Field email, Field phoneNumber, Field department, Field message) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.department = department;
        this.message = message;
    }

    public Field getName() {
        return name;
    }

    public Field getEmail() {
        return email;
    }

    public Field getPhoneNumber() {
        return phoneNumber;
    }

    public Field getDepartment() {
        return department;
    }

    public Field getMessage() {
        return message;
    }
}
