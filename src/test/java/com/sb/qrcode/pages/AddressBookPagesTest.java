/*
 * Covers the contact card page and AddressBookViewActivity through the open, click, texts, share
 * and grant helpers from ReaderPagesTest. The card test checks the rows shown, the insert intent's
 * extras with the birthday in its data rows, and the shared text. The second test reaches
 * AddressBookViewActivity from the SMS and e-mail readers and checks what it lists and inserts.
 */
package com.sb.qrcode.pages;

import static com.sb.qrcode.pages.ReaderPagesTest.click;
import static com.sb.qrcode.pages.ReaderPagesTest.grant;
import static com.sb.qrcode.pages.ReaderPagesTest.open;
import static com.sb.qrcode.pages.ReaderPagesTest.share;
import static com.sb.qrcode.pages.ReaderPagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Intents.Insert;

import com.sb.qrcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The contact card page and the page that adds a scanned number or address to the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookPagesTest {

    @Test
    public void addressBookPageShowsTheCardAndAddsIt() {
        // The permission is granted before open, so the page is built with it in place.
        grant(Manifest.permission.WRITE_CONTACTS);
        AddressBookReaderActivity page = open(AddressBookReaderActivity.class, "BEGIN:VCARD\nVERSION:3.0\n"
                + "FN:Taro Yamada\nORG:Example Co.\nTEL;TYPE=CELL:090-1111-2222\nTEL;TYPE=WORK:03-3333-4444\n"
                + "EMAIL:taro@example.com\nADR:;;1-2-3 Shiba;Minato;Tokyo;;Japan\nURL:https://example.com\n"
                + "NOTE:Met at the fair\nBDAY:1990-01-31\nEND:VCARD", null);
        // The ADR parts hold street, city, region and country, with the empty parts dropped; the
        // rest are joined by newlines.
        String address = "1-2-3 Shiba\nMinato\nTokyo\nJapan";
        List<String> rows = new ArrayList<String>();
        // Rows are gathered in screen order, so the list below also checks the order of the
        // sections.
        for (int id : new int[] {R.id.lblContact, R.id.llPhoneNumber, R.id.llEmailAddress, R.id.llAddress,
                R.id.llWebsite, R.id.llCompany, R.id.llMemo}) {
            rows.addAll(texts(page.findViewById(id)));
        }
        // Each phone number is preceded by its own label row.
        assertEquals(List.of("Taro Yamada", page.getString(R.string.c_phone), "090-1111-2222",
                page.getString(R.string.c_phone), "03-3333-4444", page.getString(R.string.c_email), "taro@example.com",
                page.getString(R.string.c_address), address, page.getString(R.string.c_url), "https://example.com",
                page.getString(R.string.c_company), "Example Co.", page.getString(R.string.c_memo), "Met at the fair"),
                rows);

        Intent add = click(page, R.id.btnAddNew);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        // The first TEL line becomes PHONE and the second SECONDARY_PHONE.
        assertEquals(List.of("Taro Yamada", "090-1111-2222", "03-3333-4444", "taro@example.com", address,
                "Example Co.", "Met at the fair"), List.of(add.getStringExtra(Insert.NAME),
                add.getStringExtra(Insert.PHONE), add.getStringExtra(Insert.SECONDARY_PHONE),
                add.getStringExtra(Insert.EMAIL), add.getStringExtra(Insert.POSTAL),
                add.getStringExtra(Insert.COMPANY), add.getStringExtra(Insert.NOTES)));
        // The birthday travels in the DATA rows, and this card's event row is at index 1.
        ArrayList<ContentValues> data = add.getParcelableArrayListExtra(Insert.DATA);
        assertEquals("1990-01-31", data.get(1).getAsString(Event.START_DATE));

        // The birthday is also in the text the page shares.
        String birthday = DateFormat.getDateInstance().format(new GregorianCalendar(1990, 0, 31).getTime());
        String shared = share(page).getStringExtra("content");
        assertTrue(shared, shared.endsWith("\nhttps://example.com\n" + birthday + "\nMet at the fair"));

        // A card with no note adds none, not the text "null".
        page = open(AddressBookReaderActivity.class, "BEGIN:VCARD\nFN:Hanako\nEND:VCARD", null);
        assertNull(click(page, R.id.btnAddNew).getStringExtra(Insert.NOTES));
    }

    @Test
    public void addressBookViewListsTheNumbersOrTheAddressItIsSentFor() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Two comma-separated numbers in one sms URI each become a phone row.
        SMSReaderActivity sms = open(SMSReaderActivity.class, "sms:0311112222,0333334444?body=Hi", null);
        // The SMS page's add-contact button starts the view page, which is built here from that
        // intent.
        AddressBookViewActivity page = Robolectric.buildActivity(AddressBookViewActivity.class,
                click(sms, R.id.btnAddContact)).setup().get();
        String phone = page.getString(R.string.c_phone);
        assertEquals(List.of(phone, "0311112222", phone, "0333334444"), texts(page.findViewById(R.id.llPhoneNumber)));
        // btnUpdate asks to insert or edit a contact, with the first number as PHONE and the
        // second as SECONDARY_PHONE.
        Intent add = click(page, R.id.btnUpdate);
        assertEquals(List.of(Intent.ACTION_INSERT_OR_EDIT, "0311112222", "0333334444"), List.of(add.getAction(),
                add.getStringExtra(Insert.PHONE), add.getStringExtra(Insert.SECONDARY_PHONE)));

        EmailAddressReaderActivity mail = open(EmailAddressReaderActivity.class, "mailto:info@example.com", null);
        Intent toView = click(mail, R.id.btnAddContact);
        assertEquals(AddressBookViewActivity.class.getName(), toView.getComponent().getClassName());
        page = Robolectric.buildActivity(AddressBookViewActivity.class, toView).setup().get();
        assertEquals(List.of(page.getString(R.string.c_email), "info@example.com"),
                texts(page.findViewById(R.id.llEmailAddress)));
        // An e-mail scan shows no phone rows, and its add button makes a plain insert carrying the
        // address.
        assertEquals(List.of(), texts(page.findViewById(R.id.llPhoneNumber)));
        add = click(page, R.id.btnAddNew);
        assertEquals(List.of(Intent.ACTION_INSERT, "info@example.com"),
                List.of(add.getAction(), add.getStringExtra(Insert.EMAIL)));
    }
}
