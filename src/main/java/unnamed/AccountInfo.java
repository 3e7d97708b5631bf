/*
 * Holds a trading account's login, margin, rates-key, authentication and update-check state, and
 * fills it from XML replies. Each parse method reads one reply shape and checks that its root
 * element is the expected one, except for parseRatesKey and parseMargin. Elements are matched by
 * name, ignoring case, and their text is stored in the public fields. reset, resetMargins and
 * resetRatesAuth restore defaults. parseLogin calls reset and parseRatesKey calls resetRatesAuth
 * before reading, but parseMargin and parseAuthentication overwrite only the elements they find.
 * Each method returns whether its document was read; the server's own verdict is kept separately
 * in success and updateSuccess.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;

public final class AccountInfo
{
    /**
     * success is the Success value from the login reply, so it can be false while parseLogin
     * itself returns true.
     */
    public boolean success;
    public String errorDescription;

    /**
     * guid stays null until a login reply supplies a GUID element.
     */
    public String guid;
    public String baseCurrency;
    /**
     * Both lot sizes default to 1, and parseLogin turns a 0 back into 1; maxTradeLots defaults to
     * 0.
     */
    public int orderLotSize;
    public int tradeLotSize;
    public int maxTradeLots;
    /**
     * These are filled by parseMargin and zeroed together by resetMargins. Any element missing
     * from a margin reply leaves its field at the previous value.
     */
    public double postedMargin;
    public double realizedProfit;
    public double unrealizedProfit;
    public double marginFactor;
    public double marginBalance;
    public double totalAvailable;
    public double openPosition;
    public double maxDeal;
    /**
     * freeMargin is never parsed directly; parseMargin copies totalAvailable into it, but only
     * after a parse that throws nothing.
     */
    public double freeMargin;

    /**
     * token is set by parseAuthentication and cleared both by reset and when authentication
     * parsing throws.
     */
    String token;
    /**
     * Each list holds the '$'-separated pieces of an authentication element, or null when that
     * element gave no pieces or after reset.
     */
    private Vector configurationServices;
    private Vector tradingServices;
    Vector chartingServices;

    /**
     * The key and expiry change together in resetRatesAuth and parseRatesKey. reset leaves both
     * alone, so a rates key survives a new login.
     */
    String ratesAuthKey;
    Date ratesAuthExpiry;

    /**
     * These update fields are written only by parseAppData and are never touched by reset.
     */
    public String vendorMessage;
    public boolean updateSuccess;
    public String updateError;
    public String currentVersion;
    public boolean canUpdate;

    public String currencySymbol;

    /**
     * The order matters here: reset blanks currencySymbol, so the '$' default has to be set after
     * it. A later reset blanks it again until parseLogin chooses a symbol.
     */
    public AccountInfo()
    {
        reset();

        resetRatesAuth();

        // Defaults for update
        vendorMessage = "";
        updateSuccess = false;
        updateError = "";
        currentVersion = "";
        canUpdate = false;
        currencySymbol = "$";
    }

    /**
     * Returns login and authentication state to its disconnected form: errorDescription reads "No
     * Connection", lot sizes are 1, margins are zero, and the token and service lists are null.
     */
    final void reset()
    {
        success = false;
        errorDescription = "No Connection";

        guid = null;
        baseCurrency = "";
        orderLotSize = 1;
        tradeLotSize = 1;
        maxTradeLots = 0;

        resetMargins();

        token = null;
        configurationServices = null;
        tradingServices = null;
        chartingServices = null;

        currencySymbol = "";
    }

    final void resetMargins()
    {
        totalAvailable = 0.0;
        marginBalance = 0.0;
        marginFactor = 0.0;
        unrealizedProfit = 0.0;
        realizedProfit = 0.0;
        postedMargin = 0.0;
        freeMargin = 0.0;
        maxDeal = 0.0;
        openPosition = 0.0;
    }

    /**
     * Subtracting 10,000 ms puts the expiry in the past. For example, a clock reading of 1,000,000
     * ms gives 990,000, so no fresh key is held until parseRatesKey accepts one.
     */
    final void resetRatesAuth()
    {
        ratesAuthKey = "";
        ratesAuthExpiry = new Date();
        ratesAuthExpiry.setTime(ratesAuthExpiry.getTime() - 10000); // expired
    }

    /**
     * Reads a login reply whose root must be objAccount. The method returns true whenever the
     * document is read through, even if Success is false. Any exception resets all login state and
     * returns false, which also leaves currencySymbol empty.
     */
    public final boolean parseLogin(XmlParser xml)
    {
        reset();

        if (xml == null) return false;

        try
        {
            xml.require(0, null, null);   // skip start of document
            xml.next();               // skip start of xml

            // If the next event is not type 2 named objAccount, require throws and control jumps
            // to the catch block.
            xml.require(2, null, "objAccount");

            // OK at this point; read elements until the end of the document
            while (xml.next() != 1)
            {
                // The loop runs until next() returns 1. Each type 2 event is read as a name
                // followed by its text from nextText, and names not matched below are skipped.
                if (xml.getEventType() == 2)
                {
                    String element = xml.getName();
                    String value = xml.nextText();

                    // Success
                    if ("Success".equalsIgnoreCase(element))
                    {
                        this.success = ValueParser.parseBoolean(value);
                    }
                    // ErrorDescription
                    else if ("ErrorDescription".equalsIgnoreCase(element))
                    {
                        this.errorDescription = value;
                    }
                    // CustCode
                    else if ("CustCode".equalsIgnoreCase(element))
                    {
                        ;
                    }
                    // GUID
                    else if ("GUID".equalsIgnoreCase(element))
                    {
                        guid = value;
                    }
                    // Features
                    else if ("Features".equalsIgnoreCase(element))
                    {
                        ValueParser.parseInt(value);
                    }
                    // BaseCCY
                    else if ("BaseCCY".equalsIgnoreCase(element))
                    {
                        this.baseCurrency = value;
                    }
                    // OrderLotSize
                    else if ("OrderLotSize".equalsIgnoreCase(element))
                    {
                        this.orderLotSize = ValueParser.parseInt(value);
                    }
                    // MaxOrderPips
                    else if ("MaxOrderPips".equalsIgnoreCase(element))
                    {
                        ValueParser.parseDouble(value);
                    }
                    // CancelOrderPips
                    else if ("CancelOrderPips".equalsIgnoreCase(element))
                    {
                        ValueParser.parseDouble(value);
                    }
                    // TradeLotSize
                    else if ("TradeLotSize".equalsIgnoreCase(element))
                    {
                        this.tradeLotSize = ValueParser.parseInt(value);
                    }
                    // MaxTradeLots
                    else if ("MaxTradeLots".equalsIgnoreCase(element))
                    {
                        this.maxTradeLots = ValueParser.parseInt(value);
                    }
                }
            }

            // A lot size of 0, whether sent by the server or parsed as 0, falls back to 1, the
            // same value reset gives.
            if (this.orderLotSize == 0) this.orderLotSize = 1;
            if (this.tradeLotSize == 0) this.tradeLotSize = 1;

        }
        catch (Exception e)
        {
            reset();
            return false;
        }

        // USD and any unrecognised code map to '$'. GBP and JPY in any letter case get their own
        // signs, so BaseCCY "gbp" yields the pound sign.
        if (!"USD".equalsIgnoreCase(this.baseCurrency))
        {
            if ("GBP".equalsIgnoreCase(this.baseCurrency))
            {
                this.currencySymbol = "\u00a3";  // Pound
            }
            else if ("JPY".equalsIgnoreCase(this.baseCurrency))
            {
                this.currencySymbol = "\u00a5";  // Yen
            }
            else
            {
                this.currencySymbol = "$";
            }
        }
        else
        {
            this.currencySymbol = "$";
        }

        System.out.println("Success: " + this.success + ", ErrorDescription: " + this.errorDescription);

        return true;
    }

    /**
     * Takes the text of the root element, whatever its name, as the rates key. Only a value of
     * exactly 32 characters is kept, with a new expiry. Anything else, including an exception,
     * leaves the empty key set by resetRatesAuth, and the method then returns false.
     */
    public final boolean parseRatesKey(XmlParser xml)
    {
        resetRatesAuth();

        if (xml == null) return false;

        try
        {
            xml.require(0, null, null);   // skip start of document
            xml.next();               // skip start of xml

            // Parse the text of the key element
            xml.require(2, null, null);

            String ratesKey;
            // Check key
            if ((ratesKey = xml.nextText()).length() == 32)
            {
                this.ratesAuthKey = ratesKey;
                ratesAuthExpiry = new Date();
                // 24 * 60 * 60 * 1000L is 86,400,000 ms, so a key expires one day after it is
                // parsed.
                ratesAuthExpiry.setTime(ratesAuthExpiry.getTime() + (24 * 60 * 60 * 1000L));
            }
        }
        catch (Exception e)
        {
            ;
        }

        // A placeholder shows whether a key is held, so the key's text never reaches the output.
        System.out.println("RatesAuthKey: " + (this.ratesAuthKey.length() > 0 ? "<hidden>" : ""));

        if (this.ratesAuthKey.length() == 32) return true;
        return false;
    }

    /**
     * There is no reset first, so only the elements present in the reply overwrite their fields.
     * An exception returns false with any fields already overwritten left as they are and
     * freeMargin unchanged.
     */
    public final boolean parseMargin(XmlParser xml)
    {
        if (xml == null) return false;

        try
        {
            // Reading uses the parser returned by ValueParser.cloneDocument instead of the
            // argument. The scan then skips ahead to the first MarginBlotter element. The next
            // loop reads every later type 2 element up to the end of the document, not just those
            // inside MarginBlotter.
            xml = ValueParser.cloneDocument(xml);
            // OK we want MarginBlotter
            while (xml.next() != 1)
                if (xml.getEventType() == 2 && "MarginBlotter".equalsIgnoreCase(xml.getName())) break;

            // OK at this point; read elements until the end of the document
            while (xml.next() != 1)
            {
                if (xml.getEventType() == 2)
                {
                    String element = xml.getName();
                    String value = xml.nextText();

                    // PostedMargin
                    if ("PostedMargin".equalsIgnoreCase(element))
                    {
                        this.postedMargin = ValueParser.parseDouble(value);
                    }
                    // RealizedProfit
                    else if ("RealizedProfit".equalsIgnoreCase(element))
                    {
                        this.realizedProfit = ValueParser.parseDouble(value);
                    }
                    // UnrealizedProfit
                    else if ("UnrealizedProfit".equalsIgnoreCase(element))
                    {
                        this.unrealizedProfit = ValueParser.parseDouble(value);
                    }
                    // MarginFactor
                    else if ("MarginFactor".equalsIgnoreCase(element))
                    {
                        this.marginFactor = ValueParser.parseDouble(value);
                    }
                    // MarginBalance
                    else if ("MarginBalance".equalsIgnoreCase(element))
                    {
                        this.marginBalance = ValueParser.parseDouble(value);
                    }
                    // TotalAvailable
                    else if ("TotalAvailable".equalsIgnoreCase(element))
                    {
                        this.totalAvailable = ValueParser.parseDouble(value);
                    }
                    // OpenPosition
                    else if ("OpenPosition".equalsIgnoreCase(element))
                    {
                        this.openPosition = ValueParser.parseDouble(value);
                    }
                    // MaxDeal
                    else if ("MaxDeal".equalsIgnoreCase(element))
                    {
                        this.maxDeal = ValueParser.parseDouble(value);
                    }
                    // USDPostedMargin
                    else if ("USDPostedMargin".equalsIgnoreCase(element))
                    {
                        ValueParser.parseDouble(value);
                    }
                    // USDRealizedProfit
                    else if ("USDRealizedProfit".equalsIgnoreCase(element))
                    {
                        ValueParser.parseDouble(value);
                    }
                }
            }

        }
        catch (Exception e)
        {
            return false;
        }

        // Available margin is the total available
        freeMargin = totalAvailable;

        return true;
    }

    /**
     * Requires the root element AuthenticationResult. Each service element is split on '$', and an
     * empty result is stored as null. There is no reset first, so services missing from the reply
     * keep their earlier lists. An exception clears only token and returns false.
     */
    public final boolean parseAuthentication(XmlParser xml)
    {
        if (xml == null) return false;

        try
        {
            xml.require(0, null, null);   // skip start of document
            xml.next();               // skip start of xml

            xml.require(2, null, "AuthenticationResult");

            // OK at this point; read elements until the end of the document
            while (xml.next() != 1)
            {
                if (xml.getEventType() == 2)
                {
                    String element = xml.getName();
                    String value = xml.nextText();

                    // token
                    if ("token".equalsIgnoreCase(element))
                    {
                        this.token = value;
                    }
                    // success
                    else if ("success".equalsIgnoreCase(element))
                    {
                        ValueParser.parseBoolean(value);
                    }
                    // CustomerName
                    else if ("CustomerName".equalsIgnoreCase(element))
                    {
                        ;
                    }
                    // configurationService
                    else if ("configurationService".equalsIgnoreCase(element))
                    {
                        this.configurationServices = StringUtil.split(value, "$");
                        if (this.configurationServices.size() <= 0) this.configurationServices = null;
                    }
                    // tradingService
                    else if ("tradingService".equalsIgnoreCase(element))
                    {
                        this.tradingServices = StringUtil.split(value, "$");
                        if (this.tradingServices.size() <= 0) this.tradingServices = null;
                    }
                    // chartingService
                    else if ("chartingService".equalsIgnoreCase(element))
                    {
                        this.chartingServices = StringUtil.split(value, "$");
                        if (this.chartingServices.size() <= 0) this.chartingServices = null;
                    }
                }
            }

        }
        catch (Exception e)
        {
            token = null;
            return false;
        }

        return true;
    }

    /**
     * Reads an update-check reply held as a string: input that StringUtil.isEmpty rejects returns
     * false. Otherwise its UTF-8 bytes feed a new XmlParser whose root must be appdata. An
     * exception sets updateSuccess to false and updateError to empty; the other fields keep
     * whatever was already read.
     */
    final boolean parseAppData(String appData)
    {
        try
        {
            if (StringUtil.isEmpty(appData)) return false;

            XmlParser doc;

            (doc = new XmlParser()).setInput(new ByteArrayInputStream(appData.getBytes("UTF-8")), null);

            doc.require(0, null, null);   // skip start of document
            doc.next();               // skip start of xml

            doc.require(2, null, "appdata");

            // OK at this point; read elements until the end of the document
            while (doc.next() != 1)
            {
                if (doc.getEventType() == 2)
                {
                    String element = doc.getName();
                    String value = doc.nextText();

                    if ("success".equalsIgnoreCase(element))
                    {
                        updateSuccess = ValueParser.parseBoolean(value);
                    }
                    else if ("errorDescription".equalsIgnoreCase(element))
                    {
                        updateError = value;
                    }
                    else if ("vendorMessage".equalsIgnoreCase(element))
                    {
                        vendorMessage = value;
                    }
                    else if ("canUpdate".equalsIgnoreCase(element))
                    {
                        canUpdate = ValueParser.parseBoolean(value);
                    }
                    else if ("currentVersion".equalsIgnoreCase(element))
                    {
                        currentVersion = value;
                    }
                }
            }

            return true;
        }
        catch (Exception e)
        {
            updateSuccess = false;
            updateError = "";
        }
        return false;
    }
}
