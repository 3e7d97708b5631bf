/*
 * Checks two order rules without the emulator, by parsing hand-built XML: an OrderResponse refusal
 * takes its wording from its error number unless the server sends one, and OrderList2 drops a
 * record with no type while the other legs remain.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Rules the order jobs rest on, without the emulator: the order reply's wording, the order blotter. */
class OrderRulesTest {

    static XmlParser parser(String xml) throws Exception {
        XmlParser parser = new XmlParser();
        parser.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
        return parser;
    }

    /**
     * Builds a refusal (Success false) in which only the description and the error number vary.
     */
    static OrderResponse reply(String description, int number) throws Exception {
        return new OrderResponse(parser("<objPlaceOrderResponse><Success>false</Success><ErrorDescription>"
                + description + "</ErrorDescription><ErrorNumber>" + number
                + "</ErrorNumber><CustomerOrderReference>0</CustomerOrderReference></objPlaceOrderResponse>"));
    }

    @Test
    void aRefusalIsWordedByItsNumberUnlessTheServerWordsIt() throws Exception {
        assertEquals("Maximum order amount exceeded", reply("", 5).errorDescription);
        assertEquals("Record not found. Order not exists", reply("", 7).errorDescription);
        // A non-empty description is kept as sent, even for number 5.
        assertEquals("Market closed", reply("Market closed", 5).errorDescription);
        assertFalse(reply("", 5).success);
    }

    /**
     * Builds one blotter record; group fills CustomerOrderReference, which ties the legs of one
     * order together, and dealRef fills CustomerDealRef.
     */
    static String leg(String type, String confirmation, long group, long dealRef) {
        return "<OrderBlotter><Symbol>EUR/USD</Symbol><ConfirmationNumber>" + confirmation
                + "</ConfirmationNumber><OrderType>" + type + "</OrderType><CustomerOrderReference>" + group
                + "</CustomerOrderReference><BuySell>B</BuySell><ContractValue>100000</ContractValue><Price>1.2</Price>"
                + "<OrderBasis>T</OrderBasis><Expiry>GTC</Expiry><OrderStatus>O</OrderStatus><ASSP>false</ASSP>"
                + "<TrailingPoints>0</TrailingPoints><CustomerDealRef>" + dealRef + "</CustomerDealRef></OrderBlotter>";
    }

    @Test
    void theBlotterSkipsABadRecordAndAnOcoPairThatDoesNotHoldTogetherCannotBeEdited() throws Exception {
        // Both OCO legs share group 10, but their deal refs 7 and 8 match neither leg's
        // confirmation number, 1 or 2.
        String records = leg("OCO", "1", 10, 7) + leg("OCO", "2", 10, 8) // the legs name other deals
                + leg("", "3", 11, 9) // no type
                + leg("SINGLE", "4", 12, 5);
        // The records go in escaped inside a string element, so the loader must read the dataset
        // as text within the XML.
        String wrapped = "<string>&lt;NewDataSet&gt;" + records.replace("<", "&lt;").replace(">", "&gt;")
                + "&lt;/NewDataSet&gt;</string>";
        OrderList2 blotter = new OrderList2();
        assertFalse(blotter.loadOrders(parser(wrapped)));
        // Four records in, three kept: the record with an empty type is skipped.
        assertEquals(3, blotter.orders.size());
        assertEquals(30, blotter.getOrderInfo("1").kind);
        assertEquals(11, blotter.getOrderInfo("4").kind);
    }
}
