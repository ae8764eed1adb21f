/*
 * Holds four values of any types, set together by makePair. Each field stays null until makePair
 * is called.
 */
package com.priralio.smart002v;

public class Pair<F, S, T, O> {
	public F fi;
	public S se;
	public T th;
	public O fo;

	public void makePair(F fi, S se, T th, O fo) {
		this.fi = fi;
		this.se = se;
		this.th = th;
		this.fo = fo;
	}

	public F first() {
		return fi;
	}

	public S second() {
		return se;
	}

	public T third() {
		return th;
	}

	public O fourth() {
		return fo;
	}
}
