/**
 * Holds a position in a script; both indexes start at -1 until set.
 */
final class ScriptCursor {
	int childIndex;
	int itemIndex;

	DiaFunction parent;

	ScriptCursor() {
		childIndex = -1;
		itemIndex = -1;
	}

	/**
	 * Needs parent set first.
	 */
	final ScriptStep getCurrent() {
		return parent.getRule(itemIndex);
	}


}
