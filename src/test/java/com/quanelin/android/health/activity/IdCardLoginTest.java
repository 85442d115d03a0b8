package com.quanelin.android.health.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.db.DataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import host.Jobs;
import host.Screens;

/** Login with an ID card: the card reader screen finds the cvr-100b over Bluetooth, bonds, reads the card and logs in. */
@RunWith(RobolectricTestRunner.class)
public class IdCardLoginTest {
    /**
     * The reader's fixed replies. The device thread sends FOUND for command bytes 7–8 of 0x20 0x01
     * and SELECTED for 0x20 0x02. Only SELECTED's first 10 bytes are reused elsewhere, as the
     * header of the card frame.
     */
    private static final byte[] FOUND = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x08, 0x00, 0x00, (byte) 0x9F, 0, 0, 0, 0, (byte) 0x97};
    private static final byte[] SELECTED = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x0C, 0x00, 0x00, (byte) 0x90, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x9C};
    private final BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    private IdentityCardActivity screen;
    private Thread device;
    /** How many bytes of the card frame the reader sends after READINFO. */
    private int sent = 1295;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(reader).setName("CVR-100B");
        shadowOf(reader).setBondState(BluetoothDevice.BOND_NONE);
    }

    @After
    public void tearDown() {
        // This runs after every test, including ones that never reached the reader screen or
        // started the device thread, hence the null checks.
        if (screen != null) {
            screen.closeConnection();
        }
        if (device != null) {
            device.interrupt();
        }
        // the phone's database outlives the test (its helper is a singleton): the card holder's saved account goes with the test
        String userId = KYunHealthApplication.getInstance().getLoginId();
        // The id is empty when the test never logged anyone in, so there is no account to remove.
        if (!userId.isEmpty()) {
            DataBaseManager.getInstance().DelAccountDataItem(userId);
        }
    }

    /** The card's text block as the reader sends it: fixed-width UTF-16LE fields padded with spaces. */
    private static byte[] frame(String name, String sex, String nation, String birth, String number) {
        // There are no widths on sex, nation, birth, number or the two dates, so callers must pass
        // them at full length (1, 2, 8 and 18 characters). Otherwise every later field shifts. In
        // all that is 15+1+2+8+35+18+15+8+8+18 = 128 characters, 256 bytes in UTF-16LE.
        String text = String.format("%-15s%s%s%s%-35s%s%-15s%s%s%-18s", name, sex, nation, birth, "北京市东城区景山前街4号",
                number, "北京市公安局东城分局", "20200101", "20400101", "");
        // The frame is 1295 bytes: a 10-byte header, zeros at 10–13, the text at 14–269, and zeros
        // after that.
        byte[] frame = new byte[1295];
        System.arraycopy(SELECTED, 0, frame, 0, 10);
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(utf16, 0, frame, 14, utf16.length);
        return frame;
    }

    /** Opens the reader from the login screen's ID-card button; the reader is switched on beside the phone. */
    private Activity openReader(Activity login) {
        login.findViewById(R.id.btn_login_card).performClick();
        screen = (IdentityCardActivity) Screens.next(2);
        Screens.settle(2.2); // the scan starts 2 s after the screen opens
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        return screen;
    }

    /** The reader is found, paired and connected; from then on it answers the app's commands with the card on it. */
    private void pairAndConnect(final byte[] card) throws IOException {
        // The reader is still BOND_NONE from setUp, so finding it makes the screen start pairing.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        Screens.settle(0.2);
        assertEquals("配对中...", Jobs.text(screen, R.id.tv_identity_card));
        ShadowBluetoothSocket socket = shadowOf(reader.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        final InputStream commands = socket.getOutputStreamSink();
        final OutputStream replies = socket.getInputStreamFeeder();
        // This stands in for the reader. It answers each command the app writes to the socket
        // until the stream ends or fails.
        device = new Thread(() -> {
            byte[] command = new byte[10];
            try {
                int n;
                while ((n = commands.read(command)) >= 0) {
                    // Commands are told apart by bytes 7 and 8 alone.
                    if (command[7] == 0x20 && command[8] == 0x01) {
                        replies.write(FOUND);
                    } else if (command[7] == 0x20 && command[8] == 0x02) {
                        replies.write(SELECTED);
                    } else if (n > 0 && command[7] == 0x30) {
                        // `sent` is read when the command arrives, so a value set before
                        // pairAndConnect applies. With 1000, the 1295-byte frame is cut short.
                        replies.write(card, 0, sent);
                    }
                    replies.flush();
                }
            } catch (IOException e) {
                // the app closed the connection
            }
        });
        // A daemon thread cannot keep the test JVM alive if its read never returns.
        device.setDaemon(true);
        device.start();
        // The thread is already running when the bond broadcast goes out, so the commands the
        // screen sends after bonding are answered.
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
    }

    @Test
    public void theCardReadOverBluetoothLogsTheCardHolderIn() throws Exception {
        Activity login = AccountEntryTest.loginScreen();
        openReader(login);
        pairAndConnect(frame("张三", "1", "01", "19900101", "110101199001011237"));
        // This polls for up to 80 × 0.1 s = 8 s of settling, and stops as soon as the read is
        // reported.
        for (int i = 0; i < 80 && !Jobs.text(screen, R.id.tv_identity_card).startsWith("读取成功"); i++) {
            Screens.settle(0.1);
        }
        assertEquals("读取成功，可更换卡片！", Jobs.text(screen, R.id.tv_identity_card));
        assertEquals("张三", Jobs.text(screen, R.id.edt_register_input_card_name).trim());
        assertEquals("110101199001011237", Jobs.text(screen, R.id.edt_register_input_card_number));

        screen.findViewById(R.id.btn_register_complete).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String[] info = result.getStringArrayExtra("cardInfo");
        // Elements 1 to 3 of cardInfo: the card's sex code 1 and nation code 01 come back as
        // names, and the birth date as given.
        assertArrayEquals(new String[]{"男", "汉", "19900101"}, Arrays.copyOfRange(info, 1, 4));
        // the vendor decoder refuses the shipped licence: the card's photo is not decoded, the login goes without it
        assertTrue(new File(Environment.getExternalStorageDirectory(), "wltlib/license.lic").isFile());
        assertFalse(result.getBooleanExtra("hasPhoto", true));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "wltlib/zp.bmp").exists());

        // The reader's result is handed to the login screen under the intent that opened the
        // reader.
        shadowOf(login).receiveResult(new Intent(login, IdentityCardActivity.class), Activity.RESULT_OK, result);
        assertTrue(Screens.next(3) instanceof BaseInfoActivity);
        String userId = KYunHealthApplication.getInstance().getLoginId();
        assertEquals("110101199001011237", AccountEntryTest.profile(userId).get("identityCard").getAsString());
        assertEquals("张三", AccountEntryTest.profile(userId).get("realName").getAsString().trim());
    }

    @Test
    public void noReaderAndAFailedConnectionAreReported() throws Exception {
        openReader(AccountEntryTest.loginScreen());
        // Stopping discovery and sending DISCOVERY_FINISHED plays out a scan that found nothing.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery(); // the scan runs out
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Screens.settle(0.2);
        assertEquals("未找到,请打开读卡器！", Jobs.text(screen, R.id.tv_identity_card));

        Thread.sleep(1600);
        screen.findViewById(R.id.imgView_identity_card).performClick(); // scan again
        Screens.settle(2.2);
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setConnectException(new IOException("reader switched off"));
        socket.close(); // the reader does not answer
        // The reader is already bonded when it is found, so the screen skips pairing and connects.
        // The connect exception set above then makes that fail.
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        Screens.settle(1);
        assertEquals("连接失败,请重新连接！", Jobs.text(screen, R.id.tv_identity_card));
        assertEquals("连接失败,请重新连接！", ShadowToast.getTextOfLatestToast());
        // Nothing was read, so completing returns RESULT_CANCELED and no card data.
        screen.findViewById(R.id.btn_register_complete).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aCardTakenAwayHalfWayIsAFailedRead() throws Exception {
        openReader(AccountEntryTest.loginScreen());
        // This must be set before pairAndConnect, because the card is sent only in reply to the
        // app's read command.
        sent = 1000;
        pairAndConnect(frame("张三", "1", "01", "19900101", "110101199001011237"));
        for (int i = 0; i < 80 && !Jobs.text(screen, R.id.tv_identity_card).equals("读卡失败"); i++) {
            Screens.settle(0.1);
        }
        assertEquals("读卡失败", Jobs.text(screen, R.id.tv_identity_card));
        assertEquals("读卡失败,请重新放卡!", ShadowToast.getTextOfLatestToast());
    }
}
