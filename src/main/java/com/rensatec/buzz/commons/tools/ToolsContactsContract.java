package com.rensatec.buzz.commons.tools;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ToolsContactsContract {

	/**
	 * Creates an instance of {@link ContentProviderOperation} with an update
	 * operation to update the display name field of a specific ID.
	 *
	 * @param contactId the data row id.
	 * @param newDisplayName the new display name for the contact.
	 * @return the {@link ContentProviderOperation} instance.
	 * @see android.provider.ContactsContract.Data
	 */
	public static ContentProviderOperation opForDisplayName(
			final String contactId, final String newDisplayName) {

		// StructuredName._ID is the Data row id, so contactId must be a data row id, not a raw
		// contact id. The selection does not filter by MIME type.
		return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newDisplayName)
				.withSelection(ContactsContract.CommonDataKinds.StructuredName._ID + "= ?",
						new String[]{
								contactId,
						})
				.build();

	}



	/**
	 * Creates an instance of {@link ContentProviderOperation} with an update
	 * operation for the email of the given type of a specific raw contact,
	 * or an insert operation if no such email exists.
	 *
	 * @param contentResolver the {@link ContentResolver} instance that will
	 * be used to find if the associated email exists.
	 * @param contactId the raw contact id.
	 * @param emailType the email type.
	 * @param newEmail the new email string.
	 * @return the {@link ContentProviderOperation} instance, or null if the query failed.
	 * @see android.provider.ContactsContract.CommonDataKinds.Email
	 */
	public static ContentProviderOperation opForEmail(
			final ContentResolver contentResolver,
			final String contactId,
			final int emailType,
			final String newEmail) {

		ContentProviderOperation result = null;

		// Limits rows to email data of this raw contact. Other data kinds of the contact are not
		// touched.
		final String phoneProj = ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";

		// A null cursor from the provider makes the method return null, and no operation is built.
		Cursor cursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				phoneProj,
				new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
				null);

		boolean emailFound = false;

		if (cursor != null) {

			// The first row whose type matches is updated. Later rows of the same type are left as
			// they are.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				// getColumnIndex returns -1 when a column is absent from the result.
				final int idCind = cursor.getColumnIndex(ContactsContract.Data._ID);
				final int emailTypeCind = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

				do {
					final int type = cursor.getInt(emailTypeCind);
					final int emailId = cursor.getInt(idCind);

					if (type == emailType) {
						emailFound = true;
						result = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, newEmail)
								.withSelection(ContactsContract.Data._ID + "= ?", new String[]{String.valueOf(emailId)})
								.build();

						break;
					}
				} while (cursor.moveToNext());
			}
			// The cursor is closed before the insert is built. The insert needs no data from it.
			cursor.close();

			// Without an existing email of this type, a new data row is inserted with both the
			// type and the MIME type set.
			if (!emailFound) {

				result = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
						.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, newEmail)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.build();
			}
		}
		return result;
	}



	/**
	 * Creates an instance of {@link ContentProviderOperation} with an update
	 * operation for the phone number of the given type of a specific raw contact,
	 * or an insert operation if no such phone number exists.
	 *
	 * @param contentResolver the {@link ContentResolver} instance that will
	 * be used to find if the associated number exists.
	 * @param contactId the raw contact id.
	 * @param phoneType the phone type.
	 * @param newPhoneNumber the new phone number string.
	 * @return the {@link ContentProviderOperation} instance, or null if the query failed.
	 * @see android.provider.ContactsContract.CommonDataKinds.Phone
	 */
	public static ContentProviderOperation opForPhone(
			final ContentResolver contentResolver,
			final String contactId,
			final int phoneType,
			final String newPhoneNumber) {

		ContentProviderOperation result = null;

		final String phoneProj = ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";

		// Same lookup as opForEmail, but for phone rows; a null cursor makes the method return
		// null.
		Cursor cursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				phoneProj,
				new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
				null);

		boolean phoneFound = false;

		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				final int idCind = cursor.getColumnIndex(ContactsContract.Data._ID);
				final int numberTypeCind = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

				do {
					final int type = cursor.getInt(numberTypeCind);
					final int phoneId = cursor.getInt(idCind);

					// Only the first phone row of the requested type is updated.
					if (type == phoneType) {
						phoneFound = true;
						result = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNumber)
								.withSelection(ContactsContract.Data._ID + "= ?", new String[]{String.valueOf(phoneId)})
								.build();

						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Without an existing number of this type, a new phone data row is inserted.
			if (!phoneFound) {

				result = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNumber)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.build();
			}
		}
		return result;
	}

}
