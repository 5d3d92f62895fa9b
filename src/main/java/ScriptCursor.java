/**
 * An entry point of a script and the index of its rule; both start at -1 until set.
 */
final class ScriptCursor {
	int point;
	int ruleIndex;

	DiaFunction parent;

	ScriptCursor() {
		point = -1;
		ruleIndex = -1;
	}

	/**
	 * Needs parent set first.
	 */
	final ScriptStep getCurrent() {
		return parent.getRule(ruleIndex);
	}


}
