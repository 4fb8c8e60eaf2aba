/*
 * Holds one payment entry as the app shows it: a card's number, CVN, expiry, holder and billing
 * address, along with its personal or business use, default flag and status. The same model also
 * carries wallet, cash and payment-method flags. Most members just store and return a field.
 * getExpiryMonth zero-pads the month and writes it back, getExpiryDate builds an MM/YY string from
 * it, getUsed_type derives and caches the UsedType enum from the use_type code, and getCardImage
 * picks an icon from the wallet flag and card_type. The two check methods compare entries by card
 * fields or by usage type.
 */
package com.renbevo.muve.modals;

import com.renbevo.muve.R;

public class CreditCardModal {

    private String id;
    private String created;
    private String FirstName;
    private String LastName;
    private String Name;
    private String Number;
    private String ExpiryMonth;
    private String ExpiryYear;
    private String ExpiryYearFull;
    private String CVN;
    /**
     * Defaults to "NO". CreditCardResponse.getDefaultCard treats a card as the default when this
     * value equals "yes", ignoring case.
     */
    private String isdefault = "NO";
    private String encryptNumber;
    private String encryptCVN;
    private UsedType used_type;
    private String TokenCustomerID;
    private String use_type;
    private String address_line1;
    private String address_city;
    private String address_state;
    private String address_country;
    private String address_postcode;
    /**
     * Starts as "PENDING" for every new instance, including instances built with the
     * seven-argument constructor.
     */
    private String status = "PENDING";
    private String card_type;
    /**
     * Three payment-method flags, all false until set; nothing in this class keeps them mutually
     * exclusive.
     */
    private boolean mIsPaymentMethodCreditCard;
    private boolean mIsPaymentMethodCorporate;
    private boolean mIsPaymentMethodMCash;

    /**
     * Wallet and cash entries share this model with credit cards.
     **/
    private boolean isWallet = false;
    private boolean isCash = false;
    /**
     * Wallet figures are stored as text and are "0" until set.
     */
    private String freeRides = "0";
    private String walletMoney = "0";

    public CreditCardModal() {
    }

    public boolean isPaymentMethodMCash() {
        return mIsPaymentMethodMCash;
    }

    public void setIsPaymentMethodMCash(boolean mIsPaymentMethodMCash) {
        this.mIsPaymentMethodMCash = mIsPaymentMethodMCash;
    }

    public boolean isIsPaymentMethodCreditCard() {
        return mIsPaymentMethodCreditCard;
    }

    public void setPaymentMethodCreditCard(boolean mIsPaymentMethodCreditCard) {
        this.mIsPaymentMethodCreditCard = mIsPaymentMethodCreditCard;
    }

    public boolean isPaymentMethodCorporate() {
        return mIsPaymentMethodCorporate;
    }

    public void setIsPaymentMethodCorporate(boolean mIsPaymentMethodCorporate) {
        this.mIsPaymentMethodCorporate = mIsPaymentMethodCorporate;
    }

    /**
     * Compares holder name, month, year and CVN only, not the card number. Because equals is
     * called on this card's own fields, a null Name, ExpiryMonth, ExpiryYear or CVN here throws
     * NullPointerException. The other card's month is read through getExpiryMonth, which pads a
     * single digit, so "4" becomes "04".
     */
    public boolean checkPaypalEqual(CreditCardModal cc){
        return this.Name.equals(cc.getName()) && this.ExpiryMonth.equals(cc.getExpiryMonth()) &&
                this.ExpiryYear.equals(cc.getExpiryYear()) && this.CVN.equals(cc.getCVN());
    }
    /**
     * Reads both cards' types through getUsed_type, so a type held only as the use_type code or
     * only as the enum is compared. Gives false when either card has no usage type.
     */
    public boolean checkUseTypeEqual(CreditCardModal cc){
        if(this.getUsed_type()==null||cc.getUsed_type()==null){
            return false;
        }
        // getUsed_type above has already cached the derived type in used_type, so the field is
        // non-null here, and equals on an enum is an identity comparison.
        return this.used_type.equals(cc.getUsed_type());
    }
    /**
     * Sets only the card fields that are passed in. id, the name parts and the address stay null,
     * while isdefault and status keep "NO" and "PENDING".
     */
    public CreditCardModal(String name, String number, String cVN, String expiryMonth, String expiryYear, UsedType usedtype, String cardtype) {
        super();
        Name = name;
        Number = number;
        CVN = cVN;
        ExpiryMonth = expiryMonth;
        ExpiryYear = expiryYear;
        this.used_type = usedtype;
        this.card_type = cardtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getEncryptNumber() {
        return encryptNumber;
    }

    public void setEncryptNumber(String encryptNumber) {
        this.encryptNumber = encryptNumber;
    }

    public String getEncryptCVN() {
        return encryptCVN;
    }

    public void setEncryptCVN(String encryptCVN) {
        this.encryptCVN = encryptCVN;
    }

    public boolean isWallet() {
        return isWallet;
    }

    public void setWallet(boolean isWallet) {
        this.isWallet = isWallet;
    }

    public String getFreeRides() {
        return freeRides;
    }

    public void setFreeRides(String freeRides) {
        this.freeRides = freeRides;
    }

    public String getWalletMoney() {
        return walletMoney;
    }

    public void setWalletMoney(String walletMoney) {
        this.walletMoney = walletMoney;
    }

    public String getExpiryMonth() {
        // Pads a one-character month and writes it back to the field, so "7" becomes "07" for this
        // call and every later read. Two-digit and null months pass through unchanged.
        if (this.ExpiryMonth != null && this.ExpiryMonth.trim().length() == 1) {
            this.ExpiryMonth = "0" + ExpiryMonth;
        }
        return ExpiryMonth;
    }

    /**
     * Builds MM/YY. The month comes from getExpiryMonth, so "7" gives "07". The year is padded
     * when it is one character, so "5" gives "05", cut to its last two characters when it is four
     * long, and used as is otherwise. A null part comes out as the text "null", because that is
     * what string concatenation produces.
     */
    public String getExpiryDate() {
        String expdate = getExpiryMonth();
        if (expdate != null && expdate.trim().length() == 1) {
            expdate = "0" + expdate;
        }
        String expyear = getExpiryYear();
        if (expyear != null && expyear.trim().length() == 1) {
            expyear = "0" + expyear;
        } else if (expyear != null && expyear.length() == 4) {
            expyear = expyear.substring(2);
        }
        return expdate + "/" + expyear;
    }

    public void setExpiryMonth(String expiryMonth) {
        ExpiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return ExpiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        ExpiryYear = expiryYear;
    }

    public String getExpiryYearFull() {
        return ExpiryYearFull;
    }

    public void setExpiryYearFull(String expiryYearFull) {
        ExpiryYearFull = expiryYearFull;
    }

    public String getCVN() {
        return CVN;
    }

    public void setCVN(String cVN) {
        CVN = cVN;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getTokenCustomerID() {
        return TokenCustomerID;
    }

    public void setTokenCustomerID(String tokenCustomerID) {
        TokenCustomerID = tokenCustomerID;
    }

    public String getUse_type() {
        return use_type;
    }

    public void setUse_type(String use_type) {
        this.use_type = use_type;
    }

    /**
     * Derives the enum lazily from use_type: "P" gives TYPE_PERSONAL, any other non-empty code
     * (not only "B") gives TYPE_BUSINESS, and null or "" gives null. The result is cached through
     * setUsed_type, so once it has been derived, a later setUse_type has no effect here unless
     * setUsed_type(null) is called first.
     */
    public CreditCardModal.UsedType getUsed_type() {
        if (used_type != null) return used_type;
        if (use_type != null) {
            if (!use_type.isEmpty()) {
                if (use_type.equals("P")) {
                    setUsed_type(UsedType.TYPE_PERSONAL);
                } else {
                    setUsed_type(UsedType.TYPE_BUSINESS);
                }
            } else return null;
        } else return null;
        return used_type;
    }

    public int getCardImage() {
        // The wallet flag is checked before card_type, so a wallet entry shows the points icon
        // whatever its card type.
        if (isWallet) {
            return R.mipmap.mpoints;
        }
        // card_type names are matched ignoring case. A null or unlisted name falls back to the
        // Visa icon, the same icon used for "Visa" itself.
        if (card_type == null) {
            return R.mipmap.card_visa_icon;
        } else if (card_type.equalsIgnoreCase("American Express")) {
            return R.mipmap.card_amricanexpress_icon;
        } else if (card_type.equalsIgnoreCase("Diners Club")) {
            return R.mipmap.card_diners_icon;
        } else if (card_type.equalsIgnoreCase("Discover")) {
            return R.mipmap.card_discover_icon;
        } else if (card_type.equalsIgnoreCase("JCB")) {
            return R.mipmap.card_jcb_icon;
        } else if (card_type.equalsIgnoreCase("MasterCard")) {
            return R.mipmap.card_mastercard_icon;
        } else if (card_type.equalsIgnoreCase("Visa")) {
            return R.mipmap.card_visa_icon;
        } else {
            return R.mipmap.card_visa_icon;
        }
    }

    public void setUsed_type(UsedType used_type) {
        this.used_type = used_type;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_state() {
        return address_state;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public String getAddress_postcode() {
        return address_postcode;
    }

    public void setAddress_postcode(String address_postcode) {
        this.address_postcode = address_postcode;
    }

    public String getAddress_country() {
        return address_country;
    }

    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCash() {
        return isCash;
    }

    public void setCash(boolean cash) {
        isCash = cash;
    }

    /**
     * name holds the one-letter use_type code, displayName the label, and type an index (0 for
     * personal, 1 for business). The public name field sits beside Enum.name(), which still
     * returns the constant's identifier, such as TYPE_PERSONAL.
     */
    public enum UsedType {

        TYPE_PERSONAL("P", "Personal", 0), TYPE_BUSINESS("B", "Business", 1);
        public String name;
        public String displayName;

        public int type;

        UsedType(String name, String displayName, int type) {
            this.name = name;
            this.displayName = displayName;
            this.type = type;

        }

    }

}
