/*
 * Builds a list of calendar events from an XML parser, ordered newest timestamp first. parse works
 * on a copy made by ValueParser.cloneDocument and reads events until next returns 1. Each event of
 * type 2 named EconomicCalendar, in any case, becomes an EconomicEvent inserted at its place by
 * timestamp. A failing event is logged and skipped; a failing scan is logged and ends parsing,
 * keeping what was read.
 */
package unnamed;

public final class EconomicCalendar {
	public java.util.Vector items;

	// Constructor
	public EconomicCalendar() {
		this.items = new java.util.Vector(0);
		this.items.removeAllElements();
	}

	/**
	 * Returns true only when at least one event was kept; a null container clears the list and
	 * returns false.
	 */
	final boolean parse(XmlParser container) {
		int j;
		XmlParser cursor;
		EconomicEvent row;
		int k;
		int l;
		int i1;
		int j1;
		int k1;
		l = 0;
		this.items.removeAllElements();
		if(container == null) {
			return false;
		}
		try {
			cursor = ValueParser.cloneDocument(container);
			do {
				j = cursor.next();
				if(j == 1) {
					break;
				}
				if(cursor.getEventType() == 2 && "EconomicCalendar".equalsIgnoreCase(cursor
						.getName())) {
					try {
						row = new EconomicEvent(cursor);
						// k is the insertion index: 0 for an empty list or a row newer than the
						// head, 1 if newer than the second item, size if older than the tail,
						// otherwise a binary search with k1 and i1 as bounds. Example: timestamps
						// [50,40,30,20] and a new 25 narrow to indexes 2..3, then 30 > 25 moves j1
						// to 3, so 25 goes before 20.
						i1 = this.items.size() - 1;
						if(i1 < 0) {
							k = 0;
						} else if(row.timestamp > ((EconomicEvent) this.items
								.elementAt(0)).timestamp) {
							k = 0;
						} else if(i1 > 0
								&& row.timestamp > ((EconomicEvent) this.items
										.elementAt(1)).timestamp) {
							k = 1;
						} else if(row.timestamp < ((EconomicEvent) this.items
								.elementAt(i1)).timestamp) {
							j1 = i1 + 1;
							k = j1;
						} else {
							// Binary search in the list sorted by descending timestamp
							k1 = 0;
							j1 = 0;
							do {
								if(i1 - k1 < 2) {
									if(i1 - k1 > 0) {
										j1 = row.timestamp < ((EconomicEvent) this.items
												.elementAt(i1)).timestamp ? i1 : k1;
									}
									if(((EconomicEvent) this.items.elementAt(j1)).timestamp > row.timestamp) {
										j1++;
									}
									break;
								}
								j1 = (i1 - k1) / 2 + k1;
								long l1;
								long l2;
								if((l2 = row.timestamp) == (l1 = ((EconomicEvent) this.items
										.elementAt(j1)).timestamp)) {
									// An equal timestamp stops the search at its index, so the new
									// row goes before the equal one.
									break;
								}
								if(l1 > l2) {
									k1 = j1;
								} else {
									i1 = j1;
								}
							} while(true);
							k = j1;
						}
						l = k;
						this.items.insertElementAt(row, l);
					} catch(Exception exception) {
						System.out.println((new StringBuffer(
								"Create Calendar Item exception: ")).append(
								exception.toString()).append(" at ")
								.toString());
					}
				}
			} while(true);
		} catch(Exception exception1) {
			System.out.println((new StringBuffer("Parse Calendar XML exception: "))
					.append(exception1.toString()).toString());
		}
		this.items.trimToSize();
		System.out.println((new StringBuffer("Calendar: ")).append(
				this.items.size()).append(" items").toString());
		if(this.items.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

}
