package app.codec;

import android.util.Log;

import app.wire.model.BlobProperty;
import app.wire.model.GroupEntry;
import app.wire.model.GroupListProperty;
import app.wire.model.LabelProperty;
import app.wire.model.LongPairProperty;
import app.wire.model.ListItem;
import app.wire.model.ListProperty;
import app.wire.model.PropertyReader;
import app.wire.model.RecordProperty;
import app.wire.model.SizeTable;
import app.wire.model.TitleProperty;
import app.wire.model.ValueType;
import net.protocol.Sender;
import net.protocol.ShortReader;

/**
 * Decodes one frame into a ValueType. The frame code picks a parser, and each parser loops over
 * properties laid out as type byte, name byte, value.
 */
public class PropertyParser implements SizeTable {
    /**
     * Property 32 opens a new entry, and properties 33 to 37 fill the entry opened last. Their
     * order on the wire therefore decides which entry they land in.
     */
    private static ValueType parseGroupList(PropertyReader reader) {
		final GroupListProperty groupList = new GroupListProperty();
		GroupEntry messageAckItem = null;
		// Stops when the budget is spent or the reader is exhausted, since remaining() is then 0.
		while (reader.remaining() > 0) {
			final byte propertyType = reader.readByte();
			final byte propertyName = reader.readByte();
			switch (propertyName) {
			case 20:
				groupList.setTimestamp(reader.readLongValue(propertyType));
				break;
			case 22:
				groupList.setText(reader.readString(propertyType));
				break;
			case 6:
				groupList.setMin(reader.readLongValue(propertyType));
				break;
			case 15:
				groupList.setMax(reader.readLongValue(propertyType));
				break;
			case 21:
				groupList.setCode(reader.readIntValue(propertyType));
				break;
			case 32:
				messageAckItem = groupList.addEntry();
				messageAckItem.setValueA(reader.readLongValue(propertyType));
				break;
			case 33:
				// Before any property 32 there is no entry, so the value is skipped to keep the
				// next property aligned.
				if (requireEntry(reader, messageAckItem, propertyType, propertyName)) {
					messageAckItem.setValueE(reader.readLongValue(propertyType));
				}
				break;
			case 34:
				if (requireEntry(reader, messageAckItem, propertyType, propertyName)) {
					messageAckItem.setValueB(reader.readLongValue(propertyType));
				}
				break;
			case 35:
				if (requireEntry(reader, messageAckItem, propertyType, propertyName)) {
					messageAckItem.setValueD(reader.readLongValue(propertyType));
				}
				break;
			case 36:
				if (requireEntry(reader, messageAckItem, propertyType, propertyName)) {
					messageAckItem.setValueC(reader.readLongValue(propertyType));
				}
				break;
			case 37:
				if (requireEntry(reader, messageAckItem, propertyType, propertyName)) {
					messageAckItem.setLabel(reader.readString(propertyType));
				}
				break;
			// An unknown name still has its value skipped, so the properties after it stay
			// aligned.
			default:
				reader.skipValue(propertyType);
				Log.w("socket", "unknown propId: " + propertyName);
				break;
			}
		}
		return groupList;
	}

	/**
	 * The leading 4-byte int is read and dropped, and the following short is the frame code. Codes
	 * 103, 105 and 106 return shared instances without consuming the rest of the frame. Unknown
	 * codes return ZERO.
	 */
	public static ValueType parseValue(PropertyReader reader, int blobBytesSize) {
        reader.readInt();
		switch (reader.readShort()) {
		case 101:
			return parseHeader(reader);
		case 103:
			return ValueType.BYTE;
		case 106:
			return ValueType.END;
		case 105:
			return ValueType.SENTINEL;
		case 102:
			return parseRecord(reader);
		case 104:
			return parseRange(reader);
		case 201:
			return parseList(reader);
		case 202:
			return parseGroupList(reader);
		case 203:
			return parseFile(reader);
		case 204:
			return parseGroup(reader);
		default:
			return ValueType.ZERO;
		}
	}

	/**
	 * Returns true when an entry exists and leaves the value unread for the caller. Otherwise it
	 * skips the value, logs the name and returns false.
	 */
	protected static boolean requireEntry(PropertyReader buffer, Sender messageAckItem, byte propertyType, byte propertyName) {
		if (messageAckItem == null) {
			buffer.skipValue(propertyType);
			Log.w("socket", "no messageAckItem, propId: " + propertyName);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same contract as requireEntry, applied to list items.
	 */
	protected static boolean requireItem(PropertyReader buffer, ShortReader messageItem, byte propertyType, byte propertyName) {
		if (messageItem == null) {
			buffer.skipValue(propertyType);
			Log.w("socket", "no messageItem, propId: " + propertyName);
			return false;
		} else {
			return true;
		}
	}

    /**
     * Property 31 opens a new item from a packed int. Properties 32 and 35 set the times on the
     * item opened last, and are skipped if no item exists yet.
     */
    private static ValueType parseList(PropertyReader reader) {
		final ListProperty list = new ListProperty();
		ListItem listItem = null;
		while (reader.remaining() > 0) {
			final byte propertyType = reader.readByte();
			final byte propertyName = reader.readByte();
			switch (propertyName) {
			case 19:
				list.setStart(reader.readLongValue(propertyType));
				break;
			case 6:
				list.setEnd(reader.readLongValue(propertyType));
				break;
			case 15:
				list.setLength(reader.readLongValue(propertyType));
				break;
			case 31:
				listItem = list.addItem();
				listItem.setPacked(reader.readIntValue(propertyType));
				break;
			case 32:
                if (requireItem(reader, listItem, propertyType, propertyName)) {
                    listItem.setStartTime(reader.readLongValue(propertyType));
                }
                break;
			case 35:
                if (requireItem(reader, listItem, propertyType, propertyName)) {
                    listItem.setEndTime(reader.readLongValue(propertyType));
                }
                break;
			default:
				reader.skipValue(propertyType);
				Log.w("socket", "unknown propId: " + propertyName);
				break;
			}
		}
		return list;
	}

	/**
	 * Property 6 backs getId, 8 backs getName, 32 backs getTime and 3 backs getLength. Property 22
	 * is reachable only through getRecordName.
	 */
	private static ValueType parseRecord(PropertyReader reader) {
		final RecordProperty fileProperty = new RecordProperty();
        while (reader.remaining() > 0) {
			final byte propertyType = reader.readByte();
			final byte propertyName = reader.readByte();
			switch (propertyName) {
			case 6:
				fileProperty.setSize(reader.readLongValue(propertyType));
				break;
			case 8:
				fileProperty.setPrefix(reader.readString(propertyType));
				break;
			case 13:
				fileProperty.setFirst(reader.readLongValue(propertyType));
				break;
			case 15:
				fileProperty.setOffset(reader.readLongValue(propertyType));
				break;
			case 21:
				fileProperty.setCount(reader.readIntValue(propertyType));
				break;
			case 22:
				fileProperty.setName(reader.readString(propertyType));
				break;
			case 24:
				fileProperty.setTotal(reader.readLongValue(propertyType));
				break;
			case 25:
				fileProperty.setSuffix(reader.readString(propertyType));
				break;
			case 27:
				fileProperty.setBase(reader.readLongValue(propertyType));
				break;
            case 32:
                fileProperty.setLast(reader.readLongValue(propertyType));
                break;
			case 3:
				fileProperty.setLimit(reader.readLongValue(propertyType));
				break;
			// Unknown names are skipped without the warning the list parsers log.
			default:
				reader.skipValue(propertyType);
				break;
			}
		}
		return fileProperty;
	}

	/**
	 * Properties 4 and 5 are decoded only when sent as wire type 1; other types leave kind or
	 * level at 0.
	 */
	private static ValueType parseHeader(final PropertyReader buffer) {
		final TitleProperty title = new TitleProperty();
		while (buffer.remaining() > 0) {
			final byte propertyType = buffer.readByte();
			final byte propertyName = buffer.readByte();
			switch (propertyName) {
			case 1:
				title.setTitle(buffer.readString(propertyType));
				break;
			case 2:
				title.setSubtitle(buffer.readString(propertyType));
				break;
			case 3:
				title.setStart(buffer.readLongValue(propertyType));
				break;
			case 4:
				title.setKind(buffer.readByteValue(propertyType));
				break;
			case 5:
				title.setLevel(buffer.readByteValue(propertyType));
				break;
			case 8:
				title.setUrl(buffer.readString(propertyType));
				break;
			case 15:
				title.setEnd(buffer.readLongValue(propertyType));
				break;
			default:
				buffer.skipValue(propertyType);
				break;
			}
		}
		return title;
	}

	/**
	 * Property 43 is length-prefixed. data stays null if it is absent, empty or longer than the
	 * remaining budget.
	 */
	private static ValueType parseFile(final PropertyReader buffer) {
		final BlobProperty blobProperty = new BlobProperty();
		while (buffer.remaining() > 0) {
			final byte propertyType = buffer.readByte();
			final byte propertyName = buffer.readByte();
			switch (propertyName) {
			case 21:
				blobProperty.setIndex(buffer.readIntValue(propertyType));
				break;
			case 22:
				blobProperty.setText(buffer.readString(propertyType));
				break;
            case 41:
                blobProperty.setStartTime(buffer.readLongValue(propertyType));
                break;
            case 42:
                blobProperty.setEndTime(buffer.readLongValue(propertyType));
                break;
			case 43:
				blobProperty.setData(buffer.readBytes(propertyType));
				break;
			default:
				buffer.skipValue(propertyType);
				break;
			}
		}
		return blobProperty;
	}

	/**
	 * Properties 21 and 44 must arrive as wire type 3 to be decoded; otherwise code or flags stay
	 * 0.
	 */
	private static ValueType parseGroup(PropertyReader buffer) {
		final LabelProperty messageCreated = new LabelProperty();
		while (buffer.remaining() > 0) {
			final byte propertyType = buffer.readByte();
			final byte propertyName = buffer.readByte();
			switch (propertyName) {
			case 21:
				messageCreated.setCode(buffer.readIntValue(propertyType));
				break;
			case 22:
				messageCreated.setLabel(buffer.readString(propertyType));
				break;
            case 44:
                messageCreated.setFlags(buffer.readIntValue(propertyType));
                break;
            case 41:
				messageCreated.setStart(buffer.readLongValue(propertyType));
				break;
			case 42:
				messageCreated.setEnd(buffer.readLongValue(propertyType));
				break;
			default:
				buffer.skipValue(propertyType);
				break;
			}
		}
		return messageCreated;
	}

	/**
	 * Property 24 becomes readId and property 27 becomes readTime on the result. Both must be wire
	 * type 4, or they stay 0.
	 */
	private static ValueType parseRange(PropertyReader buffer) {
		final LongPairProperty range = new LongPairProperty();
		while (buffer.remaining() > 0) {
			final byte propertyType = buffer.readByte();
			final byte propertyName = buffer.readByte();
			switch (propertyName) {
			case 24:
				range.setFirst(buffer.readLongValue(propertyType));
				break;
			case 27:
				range.setSecond(buffer.readLongValue(propertyType));
				break;
			default:
				buffer.skipValue(propertyType);
				break;
			}
		}
		return range;
	}
}
