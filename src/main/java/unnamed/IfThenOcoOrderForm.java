/*
 * Adds a third order leg, headed "OR", to the if-then form inherited from IfThenForm, and hands
 * all three legs to ConnectionManager as one order. Its controls hold direction, lots, Limit/Stop
 * basis, order rate and pips for that leg. Editing the rate or the pips records which one drives,
 * in focusMode. calculateThirdLeg then derives the other field from the first leg's rate in
 * rateField. createControls builds the controls, rebuildItems re-adds them after the inherited
 * items, and placeOrder or amendOrder copy every leg into a RateRecord of kind 6 or 16.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import selroTix.selroTixMain;

public final class IfThenOcoOrderForm
            extends IfThenForm
{
      private SectionHeader orderHeader;
      private ChoiceGroup   buySellGroup;
      private TextField     lotsField3;
      private ChoiceGroup   orderBasisGroup;
      private TextField     orderRateField2;
      /**
       * Distance of the third leg's order rate from the first leg's rate, in pips;
       * calculateThirdLeg keeps it in step with orderRateField2.
       */
      private TextField     pipsField3;
      // 1 = order rate was entered, 2 = pips were entered
      private int           focusMode = 0;


      /**
       * Extends the inherited recalculation with the third leg; the super call comes first so any
       * inherited field updates are in place before calculateThirdLeg reads rateField.
       */
      protected final void calculateFields()
      {
            super.calculateFields();

            calculateThirdLeg();
      }


      /**
       * Fills whichever third-leg field did not drive the last edit, measuring from the first
       * leg's rate. With focusMode 0 nothing changes, and with no pair nothing is computed.
       */
      private void calculateThirdLeg()
      {
            System.out.println("calculateFieldsIFTHENOCO");
            if (pair != null)
            {
                  double orderRate;

                  double rate = ValueParser.parseDouble(rateField.getString());

                  if (focusMode == 2)
                  {
                        double pips = ValueParser.parseDouble(pipsField3.getString());
                        // Example with pipFactor 10000 and digits 4: 25 pips give 0.0025 points,
                        // so a rate of 1.2500 yields an order rate of 1.2525.
                        double points = pips / pair.pipFactor;
                        System.out.println("SELECTED_PIPS: " + pips + " points: " + points
                                    + " Rate: "
                                    + rate);
                        orderRateField2.setString(ValueParser.formatDecimal(rate + points,
                                    pair.digits));
                  } else if (focusMode == 1)
                  {
                        orderRate = ValueParser.parseDouble(orderRateField2.getString());
                        // Example: an order rate of 1.2480 against a rate of 1.2500 gives -0.0020
                        // points, times pipFactor 10000 is -20, shown as -20.00; an order rate
                        // below the first leg always gives negative pips.
                        double points = orderRate - rate;
                        double pips = points * pair.pipFactor;
                        System.out.println("SELECTED_RATE: " + orderRate + " points: "
                                    + points
                                    + " Pips: "
                                    + pips);
                        pipsField3.setString(ValueParser.formatDecimal(pips, 2));
                  }
            }
      }


      /**
       * Builds the third-leg controls after the inherited ones. When editing, it preloads them
       * from existingOrder using the same codes placeOrder writes: region B/S for direction, note
       * T/S for basis, lots2 for lots and amount for the order rate.
       */
      protected final void createControls()
      {
            super.createControls();

            orderHeader = new SectionHeader("OR",
                        SectionHeader.DIVIDER_STYLE);
            append(orderHeader);

            String buySell[] =
            { "Buy",
            "Sell" };
            buySellGroup = new ChoiceGroup("Buy/Sell",
                        Choice.POPUP,
                        buySell,
                        null);
            // Any region other than B, not only S, selects Sell; a new order defaults to Sell.
            if (existingOrder != null)
            {
                  if (existingOrder.region.equalsIgnoreCase("B"))
                  {
                        buySellGroup.setSelectedIndex(0,
                                    true);
                  } else
                  {
                        buySellGroup.setSelectedIndex(1,
                                    true);
                  }
            } else
            {
                  buySellGroup.setSelectedIndex(1,
                              true);
            }
            append(buySellGroup);

            lotsField3 = new TextField("Lots",
                        "1",
                        10,
                        TextField.NUMERIC);
            if (existingOrder != null)
            {
                  // Absolute value, so a signed lot count from the stored order shows as a
                  // positive number in the numeric field.
                  lotsField3.setString(Integer.toString(Math.abs(existingOrder.lots2)));
            }
            append(lotsField3);

            String orderBasis[] =
            { "Limit",
            "Stop" };
            orderBasisGroup = new ChoiceGroup("Order Basis",
                        Choice.POPUP,
                        orderBasis,
                        null);
            if (existingOrder != null)
            {
                  // T maps to Limit (index 0), anything else to Stop; a new order defaults to
                  // Limit.
                  if (existingOrder.note.equalsIgnoreCase("T"))
                  {
                        orderBasisGroup.setSelectedIndex(0,
                                    true);
                  } else
                  {
                        orderBasisGroup.setSelectedIndex(1,
                                    true);
                  }
            } else
            {
                  orderBasisGroup.setSelectedIndex(0,
                              true);
            }
            append(orderBasisGroup);

            orderRateField2 = new TextField("Order Rate",
                        "0",
                        10,
                        TextField.DECIMAL);
            if (existingOrder != null)
            {
                  String text = ValueParser.formatDecimal(existingOrder.amount,
                              existingOrder.digits);
                  orderRateField2.setString(text);
            }
            append(orderRateField2);

            // Starts at 0; the constructor replaces it with a default pip value for a new order or
            // derives it from the loaded rate for an existing one.
            pipsField3 = new TextField("Pips",
                        "0",
                        10,
                        TextField.DECIMAL);
            append(pipsField3);
      }


      /**
       * Lets the inherited form handle its own items first, then routes third-leg edits. A
       * direction change goes through onOrderBasisChanged because the default pip value depends on
       * both basis and direction.
       */
      public final void itemStateChanged(Item item)
      {
            super.itemStateChanged(item);

            if (item == buySellGroup)
            {
                  System.out.println("notifyBuySellIFTHENOCOChanged");
                  onOrderBasisChanged();
            } else if (item == lotsField3)
            {
                  System.out.println("notifyLotsIFTHENOCOChanged");
                  calculateThirdLeg();
            } else if (item == orderBasisGroup)
            {
                  onOrderBasisChanged();
            } else if (item == orderRateField2)
            {
                  onOrderRateOcoChanged();
            } else if (item == pipsField3)
            {
                  onOcoPipsChanged();
            }
      }


      /**
       * Makes pips the driving field. The asterisk moves to the pips label, and the order rate is
       * then recomputed from the pips.
       */
      private void onOcoPipsChanged()
      {
            System.out.println("notifyPipsIFTHENOCOChanged");
            focusMode = 2;
            pipsField3.setLabel("* Pips");
            orderRateField2.setLabel("Order rate");
            calculateThirdLeg();
      }


      /**
       * Mirror of onOcoPipsChanged: the order rate drives, and pips are recomputed from it.
       */
      private void onOrderRateOcoChanged()
      {
            System.out.println("notifyOrderRateIFTHENOCOChanged");
            focusMode = 1;
            pipsField3.setLabel("Pips");
            orderRateField2.setLabel("* Order rate");
            calculateThirdLeg();
      }


      /**
       * Replaces the pips with OrderDialog's default for the selected basis index (0 Limit, 1
       * Stop) and the third leg's direction. onOcoPipsChanged then derives the order rate. Any
       * pips the user typed are overwritten.
       */
      private void onOrderBasisChanged()
      {
            System.out.println("notifyOrderBasisIFTHENOCOChanged");
            focusMode = 2;
            if (orderBasisGroup.getSelectedIndex() == 0)
            {
                  pipsField3.setString(Double.toString(OrderDialog.getPipValue(0,
                              isBuy2())));
            } else
            {
                  pipsField3.setString(Double.toString(OrderDialog.getPipValue(1,
                              isBuy2())));
            }
            onOcoPipsChanged();
      }


      /**
       * Index 0 of buySellGroup is Buy.
       */
      private boolean isBuy2()
      {
            if (buySellGroup.getSelectedIndex() == 0)
            {
                  return true;
            }
            return false;
      }


      /**
       * Kind 6 selects the PlaceIfThenOCOOrder request in OrderService.sendOrder. Lots are whole
       * numbers here; sendOrder multiplies them by the pair's order lot size. Each leg's direction
       * goes out as B or S, and its basis as T for Limit or S for Stop.
       */
      protected final void placeOrder()
      {
            RateRecord record = new RateRecord();

            record.label = pair.pairName;
            record.lots = ValueParser.parseInt(lotsField.getString());
            record.value = ValueParser.parseDouble(rateField.getString());
            ValueParser.parseDouble(pipsField.getString());

            record.kind = 6;
            record.unit = isBuy() ? "B" : "S";
            record.source = basisChoice.getSelectedIndex() == 0 ? "T" : "S";
            record.expiry = expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";

            record.lots1 = ValueParser.parseInt(lotsField2.getString());
            record.ratio = ValueParser.parseDouble(orderRateField.getString());
            ValueParser.parseDouble(pipsField2.getString());
            record.target = isOcoBuy() ? "B" : "S";
            record.code = basisChoice2.getSelectedIndex() == 0 ? "T" : "S";

            // The third leg travels in lots2, amount, region and note, which sendOrder sends as
            // Amount2, Rate2, BuySell2 and OrderBasis2.
            record.lots2 = ValueParser.parseInt(lotsField3.getString());
            record.amount = ValueParser.parseDouble(orderRateField2.getString());
            ValueParser.parseDouble(pipsField3.getString());

            record.region = isBuy2() ? "B" : "S";
            record.note = orderBasisGroup.getSelectedIndex() == 0 ? "T" : "S";

            ConnectionManager.getInstance().startOrderExecution(record);
      }


      /**
       * Builds the same record as placeOrder but with kind 16, which sendOrder turns into
       * ModifyIfThenOCOOrder. It also carries the existing order's reference, so existingOrder
       * must be non-null here.
       */
      protected final void amendOrder()
      {
            RateRecord record = new RateRecord();

            record.reference = existingOrder.reference;
            record.label = pair.pairName;
            record.lots = ValueParser.parseInt(lotsField.getString());
            record.value = ValueParser.parseDouble(rateField.getString());
            ValueParser.parseDouble(pipsField.getString());

            record.kind = 16;
            record.unit = isBuy() ? "B" : "S";
            record.source = basisChoice.getSelectedIndex() == 0 ? "T" : "S";
            record.expiry = expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";

            record.lots1 = ValueParser.parseInt(lotsField2.getString());
            record.ratio = ValueParser.parseDouble(orderRateField.getString());
            ValueParser.parseDouble(pipsField2.getString());
            record.target = isOcoBuy() ? "B" : "S";
            record.code = basisChoice2.getSelectedIndex() == 0 ? "T" : "S";

            record.lots2 = ValueParser.parseInt(lotsField3.getString());
            record.amount = ValueParser.parseDouble(orderRateField2.getString());
            ValueParser.parseDouble(pipsField3.getString());

            record.region = isBuy2() ? "B" : "S";
            record.note = orderBasisGroup.getSelectedIndex() == 0 ? "T" : "S";

            ConnectionManager.getInstance().startOrderExecution(record);
      }


      /**
       * Re-appends the existing third-leg controls after the inherited items, in the same order
       * createControls added them, without creating new ones.
       */
      public final void rebuildItems()
      {
            super.rebuildItems();

            append(orderHeader);
            append(buySellGroup);
            append(lotsField3);
            append(orderBasisGroup);
            append(orderRateField2);
            append(pipsField3);
      }


      public IfThenOcoOrderForm(String label,
                  selroTixMain midlet,
                  String pairName,
                  RateRecord existingRecord)
      {
            super(label,
                        midlet,
                        pairName,
                        existingRecord);

            // Both calls read pipsField3 and orderRateField2, so the controls must already exist
            // here. An edit keeps the loaded order rate and derives pips; a new order starts from
            // the default pips and derives the rate.
            if (existingOrder != null)
            {
                  onOrderRateOcoChanged();
            } else {
                  onOrderBasisChanged();
            }
      }


      /**
       * Drops the third-leg controls after the inherited cleanup. No handler or order method may
       * run afterwards, since each one dereferences these fields.
       */
      public final void dispose()
      {
            super.dispose();

            orderHeader = null;
            buySellGroup = null;
            lotsField3 = null;
            orderBasisGroup = null;
            orderRateField2 = null;
            pipsField3 = null;
      }
}
