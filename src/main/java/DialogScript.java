/**
 * Runs dialog commands chosen by a numeric id, mostly by writing or reading static fields on
 * BinaryReader, or by passing a value to DiaExpression for queries. It also records command
 * arguments in a per-id cache that callers read back through getSelection, getResult and
 * getCacheValue. The collect methods run each child of the current node in turn with one cache
 * slot reset to a single 0, then read that slot to build one value per child, and finally execute
 * current again. reset and jump clear the cache and the command filter, and selectChild moves
 * current down one level and enters it.
 */
public final class DialogScript extends DiaFunction {

	/**
	 * One argument array per command id 0 to 34, indexed by id; an entry is created when first
	 * written, resized to the new argument count, and zeroed rather than dropped when cleared.
	 */
	private int[][] cache = new int[35][];

	/**
	 * Static and private, so every instance shares it; while it is not -1, each command that
	 * checks it runs only if its id matches. Before the first clearCache it holds Java's default
	 * of 0, so only id 0 passes those checks.
	 */
	private static int activeFilter;

	DialogScript() {
	}

	final void reset() {
		super.reset();
		// The cache is cleared after super.reset, so anything cached during the parent's reset is
		// wiped as well.
		clearCache();
	}

	final void jump(int point, boolean enter) {
		// Clearing first means any value that super.jump stores through setCacheArray survives the
		// jump.
		clearCache();
		super.jump(point, enter);
	}

	/**
	 * This is the first argument of the last id 3 command; after a clear it reads 0, and -1 only
	 * comes back if id 3 never cached anything.
	 */
	final int getSelection() {
		if (cache[3] != null)
			return cache[3][0];
		else
			return -1;
	}

	/**
	 * When execute is false, most commands do nothing. Ids 3, 24, 25 and 34 still cache their
	 * arguments, id 20 still caches, and the query ids 12, 15, 16, 26 and 27 always set a result,
	 * ignoring both execute and the filter.
	 */
	final void executeFunction(final int id, final int[] args, final boolean execute) {

		switch (id) {
			case 0:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.counter--;
					BinaryReader.loopFlags[args[0]] = false;
					return;
				}
				break;


			case 1:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.flag = true;
					BinaryReader.value = args[0];
					return;
				}
				break;


			case 2:

				if (activeFilter != -1 && id != activeFilter)
					return;

				break;


			case 3:
			case 24:
			case 25:
			case 34:

				if (activeFilter != -1 && id != activeFilter)
					return;

				// Only id 3 needs execute to raise its dirty flag; ids 25 and 34 raise theirs in
				// either mode.
				if (id == 3 && execute)
					BinaryReader.dirty = true;

				if (id == 25)
					BinaryReader.dirtyB = true;

				if (id == 34)
					BinaryReader.dirtyC = true;

				// shortcut to caching mechanism.
				setCacheArray(id, args);
				return;


			case 4:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.properties = args[0];
					return;
				}
				break;


			case 5:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.invoke(args[0]);
					return;
				}
				break;


			case 6:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.states[BinaryReader.index] = 2;
					return;
				}
				break;


			case 7:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.flagB = true;
					BinaryReader.value = args[0];
					return;
				}
				break;


			case 8:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					try {
						if (!SoundPlayer.play(args[0]))
							new StringBuffer().append("playSound : ").append(args[1]);
					} catch (Exception ex) {
						new StringBuffer().append("ExecuteFunction[DIA_COMMANDS.PLAYSOUND]-> ").append(ex.toString());
					}
					return;
				}
				break;


			case 9:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (!execute)
					return;
				break;


			case 10:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.setPhase(args[0]);
					return;
				}
				break;


			case 11: {

				if (activeFilter != -1 && id != activeFilter)
					return;

				int slot;
				if (execute && (slot = BinaryReader.findSlot(args[0])) > -1) {
					BinaryReader.slotValues[slot] = args[1];
					return;
				}
				break;
			}


			case 12:
				// Reads the level of the entry at BinaryReader.index; like the other queries, this
				// bypasses activeFilter.
				DiaExpression.setResult(BinaryReader.levels[BinaryReader.index]);
				return;


			case 13:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.setLevel(args[0]);
					return;
				}
				break;


			case 14:

				if (activeFilter != -1 && id != activeFilter)
					return;

				// This null check comes before the execute test, so with no tables the command
				// returns at once in both modes.
				if (BinaryReader.tables == null) return;
				if (execute) {
					BinaryReader.tables[args[0]] += args[1];
					return;
				}
				break;


			case 15:
				DiaExpression.setResult(BinaryReader.properties);
				return;


			case 16:
				// 1 or 0, matching true or false.
				DiaExpression.setBoolResult(BinaryReader.compare == BinaryReader.value);
				return;


			case 17:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.mode = args[0];
					return;
				}
				break;


			case 18:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.done = true;
					return;
				}
				break;


			case 19:

				if (activeFilter != -1 && id != activeFilter)
					return;

				break;


			case 20:

				if (activeFilter != -1 && id != activeFilter)
					return;

				// Caching happens before the execute test, so a non-executing pass still records
				// the delta.
				setCacheArray(id, args);

				if (execute) {
					BinaryReader.levels[BinaryReader.index] += args[0];
					// Clamps to 0..100 after adding, e.g. 95 plus 10 gives 105 and is stored as
					// 100, while 20 minus 30 gives -10 and is stored as 0.
					BinaryReader.levels[BinaryReader.index] = BinaryReader.levels[BinaryReader.index] < 0 ? 0 : BinaryReader.levels[BinaryReader.index] > 100 ? 100 : BinaryReader.levels[BinaryReader.index];
					return;
				}
				break;


			case 21:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.levels[BinaryReader.index] = args[0];
					BinaryReader.levels[BinaryReader.index] = BinaryReader.levels[BinaryReader.index] < 0 ? 0 : BinaryReader.levels[BinaryReader.index] > 100 ? 100 : BinaryReader.levels[BinaryReader.index];
					return;
				}
				break;


			case 22:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (BinaryReader.tables == null) return;
				if (execute) {
					BinaryReader.tables[args[0]] = args[1];
					return;
				}
				break;


			case 23:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.ids[BinaryReader.index] = args[0];
					return;
				}
				break;


			case 26:
				if (BinaryReader.tables == null) return;
				DiaExpression.setResult(BinaryReader.tables[args[0]]);
				return;


			case 27:
				DiaExpression.setResult(BinaryReader.compare);
				return;


			case 28:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.applyValue(args[0]);
					return;
				}
				break;


			case 29:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.states[BinaryReader.index] = args[0];
					if (args[0] == 3) return;
				}
				break;


			case 30:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.setSlot(args[0], args[1]);
					return;
				}
				break;


			case 31:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					try {
						SoundPlayer.stop(args[0]);
					} catch (Exception ex) {
						new StringBuffer().append("ExecuteFunction[DIA_COMMANDS.STOPSOUND]-> ").append(ex.toString());
					}
					return;
				}
				break;


			case 32:

				if (activeFilter != -1 && id != activeFilter)
					return;

				if (execute) {
					BinaryReader.setResult(args[0] == 1);
					return;
				}
				break;


			case 33:

				if (execute) {
					BinaryReader.target = args[0];
					// 99 stands for no value.
					if ((BinaryReader.targetOption = args[1]) == 99) {
						BinaryReader.targetOption = -1;
						return;
					}
				}
				break;


			default:
				new StringBuffer().append(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(id);
				break;
		}
	}


	/**
	 * The slot is reallocated to length 1 if it differs, so a longer array cached earlier is
	 * replaced, not partly overwritten.
	 */
	private void setCacheValue(int index, int value) {

		// cache value.
		if (cache[index] == null || cache[index].length != 1)
			cache[index] = new int[1];

		cache[index][0] = value;
	}

	private void setCacheArray(int index, int[] array) {

		// The slot array is reused only when its length matches, so the copy never runs past its
		// end.
		if (cache[index] == null || cache[index].length != array.length)
			cache[index] = new int[array.length];

		try {
			BinaryReader.copyArray(array, 0, cache[index], 0, array.length);
		} catch (Exception ex) {
			new StringBuffer().append("SetCacheArray: ").append(ex.toString());
		}
	}

	/**
	 * Element item of slot 34.
	 */
	final int getResult(int item) {
		// cache value.
		return getCacheValue(34, item);
	}


	/**
	 * Returns 0 for an unallocated slot or an item past its end, and maps a stored 99 to -1. For
	 * example, slot [3, 99] gives 3 for item 0, -1 for item 1 and 0 for item 2.
	 */
	final int getCacheValue(int index, int item) {

		if (cache[index] == null || cache[index].length <= item)
			return 0;

		int value = cache[index][item];
		// 99 stands for no value.
		if (value == 99) value = -1;
		return value;
	}

	/**
	 * Returns a fresh copy, so callers can keep it while the slot is later overwritten.
	 */
	private int[] copyCacheArray(int index) {

		if (cache[index] == null)
			return null;
		else {
			int[] array = new int[cache[index].length];
			try {
				BinaryReader.copyArray(cache[index], 0, array, 0, array.length);
			} catch (Exception ex) {
				new StringBuffer().append("GetCacheArray: ").append(ex.toString());
			}
			return array;
		}
	}

	/**
	 * Entries are zeroed in place, keeping their lengths, so an id that was cached before still
	 * reads 0 rather than -1 from getSelection.
	 */
	private void clearCache() {

		activeFilter = -1;


		// remove all items from cache.
		for (int i = 0; i < cache.length; i++)

			if (cache[i] != null)
				for (int j = 0; j < cache[i].length; j++)
					cache[i][j] = 0;
	}


	/**
	 * Two passes over the children: the first sums the lengths of slot 24 after each child runs,
	 * and the second copies the values. Because slot 24 is reset to {0} before each child, a child
	 * that caches nothing there still adds one 0. For example, children caching {5, 7}, nothing
	 * and {9} give length 4 and {5, 7, 0, 9}.
	 */
	final int[] collectAllValues(final int rule) {
		if (current == null || !current.valid) return null;
		int length = 0;
		for (int i = 0; i < current.count; i++) {
			setCacheValue(24, 0);
			current.child(i).execute();
			length += copyCacheArray(24).length;
		}

		int[] results = new int[length];
		for (int i = 0, j = 0; i < current.count; i++) {
			setCacheValue(24, 0);
			current.child(i).execute();
			for (int k = 0; k < copyCacheArray(24).length; k++) {
				if (copyCacheArray(24) != null) // from cache.
					results[j++] = copyCacheArray(24)[k];
				else results[j++] = 0;
			}
		}
		// Running current again after its children leaves the state set by current itself, not by
		// the last child.
		current.execute(); // restore initial state.
		return results;   // dialog options.

	}

	/**
	 * Yields the first cached element of slot store for each child, with 0 where a child wrote
	 * nothing to that slot.
	 */
	final int[] collectValues(final int store, final int rule) {
		if (current == null || !current.valid) return null;
		int[] results = new int[current.count];
		for (int i = 0; i < current.count; i++) {
			setCacheValue(store, 0);
			current.child(i).execute();
			if (copyCacheArray(store) != null) // from cache.
				results[i] = copyCacheArray(store)[0];
			else results[i] = 0;
		}
		current.execute(); // restore initial state.
		return results;   // dialog options.

	}


	final int getCount() {
		if (current == null || !current.valid)
			return 0;
		return current.count;
	}

	/**
	 * Reads each child's stored result without running the child, so it reflects whatever ran
	 * last.
	 */
	final boolean[] getFlags() {
		if (current == null || !current.valid)
			return null;
		boolean[] values = new boolean[current.count];
		for (int i = 0; i < current.count; i++)
			values[i] = current.child(i).result;
		return values;
	}

	final boolean selectChild(final int choice) {
		// Rejects an out-of-range choice before changing current, so a failed call leaves the
		// position as it was.
		if (current == null || !current.valid || choice < 0 || choice >= current.count)
			return false;
		current = current.child(choice);
		current.enter();
		return true;
	}

}
