package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Helpers for PDF name trees. A node holds either a sorted Names array of name/value pairs or a
 * Kids array. Non-root nodes carry Limits with their first and last name.
 */
public class NameTreeUtil {

	/**
	 * Returns true only when a JavaScript name tree exists and an entry was taken out of it. The
	 * document is changed in place.
	 */
	public static boolean hasJavaScriptNames(PdfDictionary names) throws PDFException {
		PdfObject namesObj = names.getResolved("Names");
		if (namesObj != null && namesObj instanceof PdfDictionary) {
			PdfObject jsObj = ((PdfDictionary) namesObj).getResolved("JavaScript");
			if (jsObj != null && jsObj instanceof PdfDictionary) {
				return removeXfaCheck((PdfDictionary) jsObj);
			}
		}

		return false;
	}

	/**
	 * Removes at most the first entry whose lower-cased name starts with "!adbe" and ends with
	 * "xfacheck", searching depth-first. Limits are left untouched.
	 */
	public static boolean removeXfaCheck(PdfDictionary jsNamesDict) throws PDFException {
		PdfArray nameArray = (PdfArray) jsNamesDict.getResolvedExact("Names");
		if (nameArray != null) {
			for (int i = 0; i < nameArray.size(); i += 2) {
				PdfObject nameObj = nameArray.getResolved(i);
				String sName = nameObj == null ? null : nameObj.getText().toLowerCase();
				if (sName != null && sName.startsWith("!adbe") && sName.endsWith("xfacheck")) { //$NON-NLS-1$ //$NON-NLS-2$
					nameArray.removeElement(i);
					// This covers a name at the end of an odd-length array that has no value.
					if (nameArray.size() > i) {
						nameArray.removeElement(i);
					}
					return true;
				}
			}
			return false;
		} else {
			PdfArray kidsArray = (PdfArray) jsNamesDict.getResolvedExact("Kids");
			if (kidsArray != null) {
				for (int i = 0; i < kidsArray.size(); ++i) {
					if (removeXfaCheck((PdfDictionary) kidsArray.getResolved(i))) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Returns true if the name was removed. Empty nodes collapse: a leaf that loses its last pair
	 * drops Names and Limits, and its parent then removes the empty kid.
	 */
	public static boolean removeNamedEntry(PdfDictionary names, String name) throws PDFException {
		PdfString word = new PdfString(name);

		PdfArray limits = (PdfArray) names.getResolvedExact("Limits");
		if (limits != null) {
			PdfString leftStr = (PdfString) limits.getResolved(0);
			PdfString rightStr = (PdfString) limits.getResolved(1);

			// if the name is not between the limits, move along.
			if (compareNames(word, leftStr) < 0 || compareNames(word, rightStr) > 0) {
				return false;
			}
		}

		PdfArray nameArray = (PdfArray) names.getResolvedExact("Names");
		if (nameArray != null) {
			for (int i = 0; i < nameArray.size(); i += 2) {
				PdfString currentName = (PdfString) nameArray.getResolved(i);

				if (word.matches(currentName)) {
					// remove the name/object pair.
					nameArray.removeElement(i);
					// The value moved down into index i when its name was removed.
					nameArray.removeElement(i);

					// The array is now two shorter, so i equals the new size only when the removed
					// pair was the last one. The new last name is then at i - 2.
					if (nameArray.size() == 0) {
						// there are no names left
						names.removeExact("Names");
						if (limits != null) {
							names.removeExact("Limits");
						}
					} else if (limits != null && i == 0) {
						// the first entry was removed, change the lower limit
						limits.setElement(0, nameArray.getResolved(0));
					} else if (limits != null && i == nameArray.size()) {
						// the last entry was removed, change the upper limit
						limits.setElement(1, nameArray.getResolved(i - 2));
					}

					return true;
				}
			}

			return false;
		} else {
			PdfArray kidsArray = (PdfArray) names.getResolvedExact("Kids");
			if (kidsArray != null) {
				for (int i = 0; i < kidsArray.size(); ++i) {
					PdfDictionary kid = (PdfDictionary) kidsArray.getResolved(i);
					if (removeNamedEntry(kid, name)) {
						// A kid counts as empty only if the recursive call stripped every key it
						// had.
						if (kid.size() == 0) {
							// remove the kid who has no entries
							kidsArray.removeElement(i);
						}

						if (kidsArray.size() == 0) {
							// remove the kids sub entry
							// and the limits sub entry
							names.removeExact("Kids");
							if (limits != null) {
								names.removeExact("Limits");
							}
						} else if (limits != null && i == 0 && compareNames(word, (PdfString) limits.getResolved(0)) == 0) {
							// the name that was removed was the parent
							// lower limit, need to adjust it.
							PdfArray firstKid = (PdfArray) ((PdfDictionary) kidsArray.getResolved(0))
									.getResolvedExact("Names");
							limits.setElement(0, firstKid.getResolved(0));
						} else if (limits != null && i == kidsArray.size() && compareNames(word, (PdfString) limits.getResolved(1)) == 0) {
							// the name that was removed was the parent
							// limit, need to adjust it.
							PdfArray lastKid = (PdfArray) ((PdfDictionary) kidsArray.getResolved(i - 1))
									.getResolvedExact("Names");
							limits.setElement(1, lastKid.getResolved(lastKid.size() - 2));
						}

						return true;
					}
				}

				return false;
			}
		}

		// A node with neither Names nor Kids has nothing to remove.
		return false;

	}
	
	/**
	 * Names takes precedence over Kids. Returns null when the name is absent or outside a node's
	 * Limits.
	 */
	public static PdfObject findNamedValue(PdfDictionary names, String name) throws PDFException {
		PdfString word = new PdfString(name);

		PdfArray limits = (PdfArray) names.getResolvedExact("Limits");
		if (limits != null) {
			PdfString leftStr = (PdfString) limits.getResolved(0);
			PdfString rightStr = (PdfString) limits.getResolved(1);

			// if the name is not between the limits, move along.
			if (compareNames(word, leftStr) < 0 || compareNames(word, rightStr) > 0) {
				return null;
			}
		}

		PdfArray nameArray = (PdfArray) names.getResolvedExact("Names");
		if (nameArray != null) {
			for (int i = 0; i < nameArray.size(); i += 2) {
				PdfString currentName = (PdfString) nameArray.getResolved(i);

				if (word.matches(currentName)) {
					return nameArray.getResolved(i + 1);
				}
			}

			return null;
		} else {
			PdfArray kidsArray = (PdfArray) names.getResolvedExact("Kids");
			if (kidsArray != null) {
				for (int i = 0; i < kidsArray.size(); ++i) {
					PdfObject value = findNamedValue((PdfDictionary) kidsArray.getResolved(i), name);
					if (value != null) {
						return value;
					}
				}
			}

			return null;
		}
	}

	public static Hashtable<String, String> buildNameTable(PdfDictionary dest, PdfDictionary source) throws PDFException {
		return buildNameTable(dest, source, true);

	}

	/**
	 * Merges the source names into dest. A name already in dest gets a suffix _0, _1, and so on,
	 * until it is free. For example, "doc" with "doc" and "doc_0" present becomes "doc_1". Only
	 * renamed names appear in the returned table, mapping original to new. When reSaveName is
	 * false, the source array is renamed in place and dest is not written.
	 */
	public static Hashtable<String, String> buildNameTable(PdfDictionary dest, PdfDictionary source, boolean reSaveName)
			throws PDFException {
		Hashtable<String, String> names = new Hashtable<String, String>();
		PdfArray nameArray = (PdfArray) source.getResolvedExact("Names");
		// First this name dictionary's name array.
		if (nameArray != null) {
			// The loop stops before a trailing name that has no value.
			for (int i = 0; (i + 1) < nameArray.size();) {
				String originalName = ((PdfString) nameArray.getResolved(i)).getValue();
				PdfObject nameObject = nameArray.getResolved(i + 1);
				boolean renamed = false;
				int nNameIndex = 0;

				String newName = originalName;
				while (findNamedValue(dest, newName) != null) {
					newName = originalName + "_" + (nNameIndex++); //$NON-NLS-1$
					renamed = true;
				}

				if (reSaveName) {
					insertIntoLevel(new NameTreeLevel(dest, null), newName, nameObject);
					i += 2;
				} else {
					// rename the entry in place
					nameArray.setElement(i, new PdfString(newName));

					i += 2;
				}

				if (renamed) {
					names.put(originalName, newName);
				}
			}
		}

		// Next all kids of this name dictionary.
		PdfArray kidsArray = (PdfArray) source.getResolvedExact("Kids");
		if (kidsArray != null) {
			for (int i = 0; i < kidsArray.size(); ++i) {
				PdfDictionary child = (PdfDictionary) kidsArray.getResolved(i);
				// A later kid's mapping replaces an earlier one for the same original name.
				names.putAll(buildNameTable(dest, child, reSaveName));
			}
		}

		return names;
	}

	public static void insertName(PdfDictionary names, String name, PdfObject value) throws PDFException {
		NameTreeLevel level = new NameTreeLevel(names, null);
		insertIntoLevel(level, name, value);
	}

	/**
	 * Keeps each Names array sorted by compareNames and widens Limits on every level it passes
	 * through.
	 */
	private static void insertIntoLevel(NameTreeLevel level, String name, PdfObject value) throws PDFException {
		PdfString word = new PdfString(name);
		PdfDictionary names = level.getDict();

		PdfArray limits;

		// attempt to add the name to the name array.
		PdfArray nameArray = (PdfArray) names.getResolvedExact("Names");
		if (nameArray != null) {
			for (int i = 0; i < nameArray.size(); i += 2) {
				PdfString currentName = (PdfString) nameArray.getResolved(i);

				if (compareNames(word, currentName) == 0) {
					// name already exists, replace the name and insert the value
					nameArray.setElement(i, word);
					nameArray.insertReference(i + 1, value);

					return;
				} else if (compareNames(word, currentName) < 0) {
					// add element here.

					nameArray.insertElement(word, i);
					// The value goes right after its name, so the pairs stay aligned.
					nameArray.insertReferenceAt(value, i + 1);

					if (i == 0) {
						// the name was added at the beginning, update the lower
						// limit
						limits = (PdfArray) names.getResolvedExact("Limits");
						if (limits != null) {
							limits.setElement(0, word);
						}
					}

					return;
				}
			}

			// The name was not inserted, add it at the end.
			nameArray.add(word);
			nameArray.addReference(value);

			limits = (PdfArray) names.getResolvedExact("Limits");
			if (limits != null) {
				limits.setElement(1, word);
			}
		} else {
			// there is no names array, check for kids.
			PdfArray kidsArray = (PdfArray) names.getResolvedExact("Kids");
			if (kidsArray != null) {
				for (int i = 0; i < kidsArray.size(); ++i) {
					PdfDictionary kid = (PdfDictionary) kidsArray.getResolved(i);
					PdfArray kidLimits = (PdfArray) kid.getResolvedExact("Limits");

					// Descends into the first kid whose upper limit is not below the name. Every
					// kid must have Limits.
					if (compareNames(word, (PdfString) kidLimits.getResolved(1)) <= 0) {
						// the new word goes inside the current level's range.
						NameTreeLevel newLevel = new NameTreeLevel(kid, level);
						insertIntoLevel(newLevel, name, value);

						// check if the lower limit of the parent needs to
						// adjust.
						limits = (PdfArray) names.getResolvedExact("Limits");
						if (limits != null && compareNames(word, (PdfString) limits.getResolved(0)) < 0) {
							// the name was inserted before the first element,
							// adjust parent limit.
							limits.setElement(0, word);
						}
						return;
					}
				}

				// the new word goes after the last range.
				PdfDictionary lastKid = (PdfDictionary) kidsArray.getResolved(kidsArray.size() - 1);
				NameTreeLevel newLevel = new NameTreeLevel(lastKid, level);
				insertIntoLevel(newLevel, name, value);

				// adjust the parent's upper limit.
				limits = (PdfArray) names.getResolvedExact("Limits");
				if (limits != null) {
					limits.setElement(1, word);
				}
			} else {
				// there is no kids array either, add a new Names array
				nameArray = new PdfArray();
				names.putEntry("Names", nameArray);
				nameArray.add(word);
				nameArray.addReference(value);

				// Only the root is created without Limits, as the PDF format requires.
				if (level.getParent() != null) {
					// if this is not the root, add the limits array as well
					limits = new PdfArray();
					limits.add(word);
					limits.add(word);

					names.putEntry("Limits", limits);
				}
			}
		}
	}

	/**
	 * Orders names by unsigned bytes, with null first and a prefix before the longer name. "ab"
	 * sorts before "abc", and byte 0xE9 sorts after 'z' because of the mask.
	 */
	public static int compareNames(PdfString first, PdfString second) {
		if (first == null && second == null) {
			return 0;
		} else if (first == null && second != null) {
			return -1;
		} else if (first != null && second == null) {
			return 1;
		}

		byte[] a = first.getBytes();
		byte[] b = second.getBytes();

		if (a == null && b == null) {
			return 0;
		} else if (a == null && b != null) {
			return -1;
		} else if (a != null && b == null) {
			return 1;
		}

		int maxIndex = Math.min(a.length, b.length);

		for (int i = 0; i < maxIndex; i++) {
			int cha = a[i] & 0xFF;
			int chb = b[i] & 0xFF;

			if (cha < chb) {
				return -1;
			} else if (cha > chb) {
				return 1;
			}
		}

		if (a.length < b.length) {
			return -1;
		} else if (a.length > b.length) {
			return 1;
		}

		return 0;
	}

	public static void collectNames(Vector<String> vecNames, PdfDictionary namesDict) throws PDFException {
		PdfArray namesArray = (PdfArray) namesDict.getResolvedExact("Names");

		if (namesArray != null && namesArray.size() > 0) {
			// The bound skips a trailing name that has no value.
			for (int i = 0; i < namesArray.size() - 1; i += 2) {
				PdfObject name = namesArray.getResolved(i); // The name
				vecNames.add(name.getText());
			}
		}

		PdfArray kidsArray = (PdfArray) namesDict.getResolvedExact("Kids");
		if (kidsArray != null && kidsArray.size() > 0) {
			for (int i = 0; i < kidsArray.size(); i++) {
				PdfDictionary kidDict = (PdfDictionary) kidsArray.getResolved(i);
				collectNames(vecNames, kidDict);
			}
		}
	}

	/**
	 * Links a node to its parent during insertion. The parent is only checked to tell the root
	 * (null parent) from inner nodes.
	 */
	private static class NameTreeLevel {
		private PdfDictionary dict;
		private NameTreeLevel parent;

		private NameTreeLevel(PdfDictionary dict, NameTreeLevel parent) {
			this.dict = dict;
			this.parent = parent;
		}

		private PdfDictionary getDict() {
			return dict;
		}

		private NameTreeLevel getParent() {
			return parent;
		}
	}
}
