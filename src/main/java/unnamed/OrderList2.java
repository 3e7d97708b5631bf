package unnamed;

import java.util.Vector;

/**
 * Holds the orders loaded from XML and derives a status code for each one from the group of orders
 * that share its customerReference.
 */
public final class OrderList2
{
	
	public Vector orders = new Vector(0);

	/**
	 * Replaces the list with one OrderRecord per OrderBlotter start tag. Returns false for a null
	 * tree, if any record failed to build or if the walk itself failed; records that fail are
	 * skipped and the rest still load.
	 */
	final boolean loadOrders(XmlParser tree)
	{
		boolean okay;
		int index1, num_orders, kind;
		OrderRecord order;
		XmlParser document_clone;
		XmlParser sub_tree;
		okay = true;
		// The list is cleared first, so a null tree leaves it empty and a parse error leaves it
		// partly filled.
		orders.removeAllElements();	//Clear current list
		if (tree == null)	//No XML document.
		{
			return false;
		}
		else	//Load up the orders from the XML document.
		{
			try
			{
				document_clone = ValueParser.cloneDocument(tree);
				sub_tree = document_clone;
				while (sub_tree.next() != 1)	//1 = end of document
				{
					kind = sub_tree.getEventType();
					if ((kind == 2) &&	//2 = start tag
						("OrderBlotter".equalsIgnoreCase(sub_tree.getName())))
					{
						try
						{
							order = new OrderRecord(sub_tree);
							orders.addElement(order);
						}
						catch (Exception ex)
						{
							// A bad record only flips the result; the walk carries on to the next
							// start tag.
							okay = false;
						}
					}
				}
			}
			catch (Exception e)
			{
				okay = false;
			}
		}
		// Trim finished list to minimize memory usage
		orders.trimToSize();
		//
		//	Examine the order list,
		//	and compute the status of
		//	each order.
		//
		System.out.println ("Orders: " + orders.size() + " items");
		// Status is computed only after the whole list is loaded, because computeStatus tallies
		// sibling orders in the same group.
		num_orders = orders.size();
		if (num_orders > 0)
		{
			for (index1 = 0; index1 < num_orders; index1++)
			{
				order = (OrderRecord) orders.elementAt(index1);
				order.orderCode = computeStatus(order.confirmationNumber);
			}
		}
		return (okay);
	}

	/**
	 * Refreshes each order from its quote. Short orders (negative lots) use the bid and long
	 * orders the ask. For a long at 1.2500 with ask 1.2530 and pipFactor 10000, pips =
	 * 0.0030 * 10000 = 30.0; a short's distance is multiplied by -1.
	 */
	final void updateFromQuotes(final RateList rate_list)
	{
		int num_rates, num_orders, index2;
		double temp_distance;	//Temp distance from order price to current rate.
		double current_rate;	//Current rate (bid for short, ask for long).
		Quote quote;
		OrderRecord order;
		// With no rates, orders keep their previous levels rather than being zeroed.
		if (rate_list.rates.size() <= 0)
		{
			return;
		}
		num_orders = orders.size();
		if (num_orders > 0)
		{
			for (index2 = 0; index2 < num_orders; index2++)
			{
				order = (OrderRecord) orders.elementAt(index2);
				quote = rate_list.findRateByPair(order.symbol);
				if (quote != null)
				{
					if (order.lots < 0)
					{
						temp_distance = order.price - quote.bid;
					}
					else
					{
						temp_distance = quote.ask - order.price;
					}
					current_rate = (order.lots < 0 ? quote.bid : quote.ask);
					order.liveRate = current_rate;
					order.digits = quote.digits;
					order.pips = temp_distance * quote.pipFactor *
						(order.lots < 0 ? -1 : 1);
				}
				else
				{
					// An order with no matching quote gets zero levels.
					order.liveRate = 0.0;
					order.digits = 2;
					order.pips = 0.0;
				}
			}
		}
	}

	/**
	 * Clears every position's stop and limit rate, then copies prices from ASP-enabled orders:
	 * action S sets stopRate and T sets limitRate. A later order for the same symbol overwrites an
	 * earlier one. An empty position list returns before anything is cleared.
	 */
	final void applyTotals(PositionList position_list)
	{
		if (position_list.items.size() <= 0)
		{
			return;
		}
		//
		//	Clear out the old stop and limit rates.
		//
		int index, max;
		Position position1;
		OrderRecord order;
		String action;
		max = position_list.items.size();
		if (position_list.items.size() > 0)
		{
			for (index = 0; index < max; index++)
			{
				position1 = (Position) position_list.items.elementAt(index);
				position1.stopRate = 0.0;
				position1.limitRate = 0.0;
			}
		}
		//
		//	Now go through the list of current orders,
		//	and set the rates on the matching positions.
		//
		if (orders.size() <= 0)
		{
			// With no orders, the positions are left cleared.
			return;
		}
		int max_order = orders.size();
		for (index = 0; index < max_order; index++)
		{
			order = (OrderRecord) orders.elementAt(index);
			if (order.aspEnabled)
			{
				action = order.getOrderType();//Action to take.
				if (action != null)
				{
					position1 = position_list.findPosition (order.symbol);
					if (position1 != null)
					{
						if ("S".equalsIgnoreCase(action))
						{
							position1.stopRate = order.price;
						}
						else if ("T".equalsIgnoreCase(action))
						{
							position1.limitRate = order.price;
						}
					}
				}
			}
		}
	}

	/**
	 * Matches confirmationNumber ignoring case, and the first match wins. Returns null for an
	 * empty list or an empty reference.
	 */
	public final OrderRecord findOrder(final String ref_number)
	{
		int index, max;
		OrderRecord order;
		if ((orders.size() <= 0) || (StringUtil.isEmpty(ref_number)))
		{
			return null;
		}
		max = orders.size();
		for (index = 0; index < max; index++)
		{
			order = (OrderRecord) orders.elementAt(index);
			if (ref_number.equalsIgnoreCase(order.confirmationNumber))
			{
				return order;
			}
		}
		return null;
	}

	public final OrderRecord findActiveOrder(final String symbol)
	{
		//
		//	Find the first active (ASP eligible) order
		//	matching this currency pair.
		//
		int index, max;
		String test_symbol;
		OrderRecord order;
		if ((orders.size() <= 0) || (StringUtil.isEmpty(symbol)))
		{
			return null;
		}
		max = orders.size();
		index = 0;
		while (index < max)
		{
			order = (OrderRecord) orders.elementAt(index);
			if (order.aspEnabled)
			{
				test_symbol = order.symbol;
				if (symbol.equalsIgnoreCase(test_symbol))
				{
					return order;
				}
			}
			index++;
		}
		return null;
	}

	/**
	 * Returns 0 for an empty or unknown reference, otherwise a code chosen from tallies over the
	 * base order's group.
	 */
	private int computeStatus(final String ref_number)
	{
		int test_index, max;
		int group_count, parent_count;
		int oco_count;	//Number of OCO orders in the group.
		int asp_count;		//Number of orders enabled for ASP.
		int status;			//Computed status (to be returned).
		long order_ref;		//Common order reference (parent).
		OrderRecord base_order, test_order;
		if ((orders.size() <= 0) || (StringUtil.isEmpty(ref_number)))
		{
			return 0;
		}
		max = orders.size();
		status = 0;
		group_count = 0;
		parent_count = 0;
		oco_count = 0;
		asp_count = 0;
		base_order = findOrder(ref_number);
		if (base_order == null)
		{
			return 0;
		}
		//
		//	Determine the parent order number of this order.
		//	If this order is not an OCO order, the deal
		//	reference of the OCO order in its group is used.
		//
		order_ref = base_order.customerDealRef;
		// For a non-OCO base, the parent becomes the customerDealRef of the last OCO order found
		// in the group.
		if (!base_order.oco)
		{
			for (test_index = 0; test_index < max; test_index++)
			{
				test_order = (OrderRecord) orders.elementAt(test_index);
				if (base_order.customerReference == test_order.customerReference)
				{
					if (test_order.oco)
					{
						order_ref = test_order.customerDealRef;	//Parent order
					}
				}
			}
		}
		//
		//	Compute a series of tallies, which will allow
		//	us to determine the order status.
		//
		//	1. Number of orders in the group.
		//	2. Hits against the parent reference.
		//	3. Number of OCO orders.
		//	4. Number of ASP eligible orders.
		//
		for (test_index = 0; test_index < max; test_index++)
		{
			test_order = (OrderRecord) orders.elementAt(test_index);
			if (base_order.customerReference == test_order.customerReference)
			{
				group_count++;
				if (order_ref == test_order.customerDealRef)
				{
					parent_count++;
				}
				if (test_order.oco)
				{
					oco_count++;
				}
				if (test_order.aspEnabled)
				{
					asp_count++;
				}
			}
		}
		//
		//	Determine the order status.
		//
		if (oco_count > 0)	//OCO orders?
		{
			// Every OCO order in the group must point at the same parent deal reference; otherwise
			// the result is 5.
			if (oco_count != parent_count)
			{
				return 5;
			}
			else if (oco_count == 2)
			{
				// For an OCO pair, ASP must be enabled on none of them or on both.
				if ((asp_count > 0) && (asp_count != oco_count))
				{
					return 5;
				}
				else if (group_count == 3)
				{
					status = 9;
				}
				else
				{
					if (group_count == 2)
					{
						if (asp_count > 0)
						{
							status = 4;
						}
						else
						{
							status = 3;
						}
					}
					else	//Neither two nor three orders
					{
						status = 10;
					}
				}
			}
			else
			{
				if (group_count == 1)
				{
					status = 5;
				}
				else
				{
					status = 10;
				}
			}
		}
		else if (parent_count > 1)
		{
			// Without OCO orders, several hits on the same deal reference give 11.
			status = 11;
		}
		else if (group_count == 2)
		{
			if (asp_count > 0)
			{
				status = 8;
			}
			else
			{
				status = 6;
			}
		}
		else if (group_count == 1)
		{
			if (asp_count > 0)	//Can asp one order?
			{
				if (base_order.trailingPoints != 0)	//Is it a trailing stop?
				{
					status = 13;
				}
				else	//Not a trailing stop.
				{
					status = 2;
				}
			}
			else
			{
				if (base_order.trailingPoints != 0)	//Is it a trailing stop?
				{
					status = 12;
				}
				else	//Not a trailing stop.
				{
					status = 1;
				}
			}
		}
		else	//More than two orders grouped.
		{
			if (group_count > 2)
			{
				status = 7;
			}
			else
			{
				status = 11;
			}
		}
		return status;
	}

	/**
	 * Builds a RateRecord for the set led by ref_number. kind 30 means the reference is unknown or
	 * its status is rejected. Status 1 and 2 fill only the first field set; grouped orders fill up
	 * to three sets.
	 */
	public final RateRecord getOrderInfo(final String ref_number)
	{
		//
		//	Examine current order list,
		//	and select the correct orders
		//	based on the supplied reference
		//	number (which is that of the
		//	lead order in a set of attached,
		//	OCO or ASP orders).
		//
		//	If no order to match, return
		//	an 'unknown' record type.
		//
		int test_index, max;
		int order_status;
		RateRecord new_record;
		OrderRecord lead_order, test_order;
		new_record = new RateRecord();
		new_record.kind = 0;
		lead_order = findOrder(ref_number);
		if (lead_order == null)	//Reference not found.
		{
			new_record.kind = 30;
			return new_record;
		}
		//
		//	Reject order sets with an unusable status.
		//
		order_status = lead_order.orderCode;
		if ((order_status == 11) ||
			(order_status == 7) ||
			(order_status == 10) ||
			(order_status == 5) ||
			(order_status == 8) ||
			(order_status == 5))
		{
			new_record.kind = 30;
			return new_record;
		}
		else if ((order_status == 12) ||
			(order_status == 13) ||
			(lead_order.trailingPoints != 0))	//Trailing stop orders?
		{
			// Trailing stops come back as kind 0 with no order data copied.
			return new_record;
		}
		//
		//	Copy lead order data to output record.
		//
		new_record.reference = lead_order.customerReference;
		new_record.expiry = lead_order.expiry;
		new_record.label = lead_order.symbol;
		new_record.digits = lead_order.digits;
		//
		//	A single order is copied directly.
		//
		if ((order_status == 1) ||
			(order_status == 2))
		{
			new_record.kind = (lead_order.aspEnabled) ? 12 : 11;
			new_record.unit = lead_order.side;
			new_record.lots = lead_order.lots;
			new_record.source = lead_order.getOrderType();
			new_record.value = lead_order.price;
			return new_record;
		}
		max = orders.size();
		for (test_index = 0; test_index < max; test_index++)
		{
			test_order = (OrderRecord) orders.elementAt(test_index);
			//
			//	Matching order numbers indicate
			//	orders grouped together in an
			//	ASP or OCO order.
			//
			if (lead_order.customerReference != test_order.customerReference)
			{
				continue;
			}
			if (test_order.oco)
			{
				if ((order_status == 3) || (order_status == 4))
				{
					//
					//	First OCO order fills the first
					//	set of fields, the next one
					//	the second set.
					//
					if (new_record.kind == 0)
					{
						new_record.kind = test_order.aspEnabled ? 14 : 13;
						new_record.unit = test_order.side;
						new_record.lots = test_order.lots;
						new_record.source = test_order.getOrderType();
						new_record.value = test_order.price;
					}
					else
					{
						new_record.target = test_order.side;
						new_record.lots1 = test_order.lots;
						new_record.code = test_order.getOrderType();
						new_record.ratio = test_order.price;
					}
				}
				//
				//	Second set already filled,
				//	copy to the third set.
				//
				else if (new_record.ratio > 0.0)
				{
					new_record.region = test_order.side;
					new_record.lots2 = test_order.lots;
					new_record.note = test_order.getOrderType();
					new_record.amount = test_order.price;
				}
				else
				{
					new_record.target = test_order.side;
					new_record.lots1 = test_order.lots;
					new_record.code = test_order.getOrderType();
					new_record.ratio = test_order.price;
				}
			}
			else if (order_status == 6)
			{
				// For status 6, the first group member fills the first set and marks kind 15, and
				// the next fills the second set.
				if (new_record.kind == 15)
				{
					new_record.target = test_order.side;
					new_record.lots1 = test_order.lots;
					new_record.code = test_order.getOrderType();
					new_record.ratio = test_order.price;
				}
				else
				{
					new_record.kind = 15;
					new_record.unit = test_order.side;
					new_record.lots = test_order.lots;
					new_record.source = test_order.getOrderType();
					new_record.value = test_order.price;
				}
			}
			else
			{
				// Each remaining non-OCO member overwrites the first set, so the last one in list
				// order remains.
				new_record.kind = 16;
				new_record.unit = test_order.side;
				new_record.lots = test_order.lots;
				new_record.source = test_order.getOrderType();
				new_record.value = test_order.price;
			}
		}
		return new_record;
	}
}
