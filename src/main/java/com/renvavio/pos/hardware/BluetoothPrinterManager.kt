/*
 * Prints to one Bluetooth printer whose address and paper size are saved in TokenManager, and
 * reports every outcome as a Result instead of throwing. Each print first checks the Bluetooth
 * permission, then reads the saved address and looks up the device through the adapter. It then
 * lets EscPosBuilder produce the bytes and hands them to sendBytesToDevice on Dispatchers.IO.
 * sendBytesToDevice opens an RFCOMM socket, falls back to a second way of creating it if the first
 * connect fails, writes the bytes, waits briefly and always closes the stream and socket.
 */
package com.renvavio.pos.hardware

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.renvavio.pos.data.api.ReceiptDataDto
import com.renvavio.pos.data.local.TokenManager
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BluetoothPrinterManager(private val context: Context) {

    companion object {
        /**
         * Service UUID given to createRfcommSocketToServiceRecord on the first connection attempt.
         */
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * printerMac and paperSize are read again on every print, so a change saved in TokenManager
     * applies to the next print without recreating this manager.
     */
    private val tokenManager = TokenManager(context)

    /**
     * Null when the service is missing, is not a BluetoothManager, or the lookup throws. Because
     * lazy also caches a null result, isBluetoothSupported stays false for the life of this
     * object.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        try {
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            manager?.adapter
        } catch (e: Exception) {
            null
        }
    }

    fun hasBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is only checked at runtime from Android 12 (S) onward, so on older
        // versions this always returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun isBluetoothSupported(): Boolean = bluetoothAdapter != null

    /**
     * A null adapter makes the safe call yield null, and null == true is false, so there is no
     * separate null check.
     */
    fun isBluetoothEnabled(): Boolean = try {
        bluetoothAdapter?.isEnabled == true
    } catch (e: SecurityException) {
        false
    } catch (e: Exception) {
        false
    }

    /**
     * Returns an empty list when permission is missing, the adapter is disabled or null, or the
     * query throws, so callers cannot tell these cases apart.
     */
    fun getPairedDevices(): List<BluetoothDevice> = try {
        if (!hasBluetoothPermission() || !isBluetoothEnabled()) emptyList()
        else bluetoothAdapter?.bondedDevices?.toList() ?: emptyList()
    } catch (e: SecurityException) {
        emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * The generic fallback name is returned when permission is missing, the device reports no
     * name, or reading the name throws.
     */
    fun getDeviceName(device: BluetoothDevice): String = try {
        if (hasBluetoothPermission()) {
            device.name ?: "Bluetooth Printer"
        } else {
            "Bluetooth Printer"
        }
    } catch (e: SecurityException) {
        "Bluetooth Printer"
    } catch (e: Exception) {
        "Bluetooth Printer"
    }

    suspend fun printReceipt(receipt: ReceiptDataDto): Result<Boolean> = printToSavedPrinter { builder -> builder.formatReceipt(receipt) }

    /**
     * Sends what [render] makes to the saved printer. Switches to Dispatchers.IO because
     * sendBytesToDevice blocks. Every failure, including a permission refusal, is returned as a
     * failed Result.
     */
    private suspend fun printToSavedPrinter(render: (EscPosBuilder) -> ByteArray): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            if (!hasBluetoothPermission()) {
                return@withContext Result.failure(Exception("Izin Bluetooth belum aktif. Berikan izin di Pengaturan HP."))
            }

            // Null and empty are treated the same, as "no printer chosen".
            val savedMac = tokenManager.printerMac
            if (savedMac.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("Printer Bluetooth belum dipilih. Atur di menu Printer Bluetooth."))
            }

            // The elvis branch is reached only when the adapter is null. An address that
            // getRemoteDevice rejects throws instead, and that exception lands in the generic
            // catch below.
            val device = bluetoothAdapter?.getRemoteDevice(savedMac)
                ?: return@withContext Result.failure(Exception("Perangkat printer ($savedMac) tidak ditemukan."))

            // Any value other than exactly "80mm", including null, selects the 58mm layout.
            val is80mm = tokenManager.paperSize == "80mm"
            val builder = EscPosBuilder(is80mm)
            val bytes = render(builder)

            sendBytesToDevice(device, bytes)
        } catch (e: SecurityException) {
            Result.failure(Exception("Izin Bluetooth ditolak sistem: ${e.message}"))
        } catch (e: Exception) {
            Result.failure(Exception("Gagal cetak: ${e.message}"))
        }
    }

    /**
     * Repeats the permission, address and device checks of printToSavedPrinter with its own
     * messages, then builds a fixed test page instead of taking a renderer.
     */
    suspend fun printTest(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            if (!hasBluetoothPermission()) {
                return@withContext Result.failure(Exception("Izin Bluetooth belum aktif. Izinkan akses perangkat sekitar."))
            }

            val savedMac = tokenManager.printerMac
            if (savedMac.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("Pilih printer bluetooth di bawah terlebih dahulu."))
            }

            val device = bluetoothAdapter?.getRemoteDevice(savedMac)
                ?: return@withContext Result.failure(Exception("Perangkat printer tidak ditemukan."))

            val is80mm = tokenManager.paperSize == "80mm"
            val builder = EscPosBuilder(is80mm)
                .alignCenter()
                .bold(true)
                .doubleSize(true)
                .line("TEST PRINTER POS")
                .bold(false)
                .doubleSize(false)
                .line("RENVAVIO POS NATIVE ANDROID")
                .divider('=')
                .line("Koneksi Bluetooth Berhasil! ✓")
                .line("Ukuran Kertas: ${if (is80mm) "80mm" else "58mm"}")
                .divider('=')
                .line("Printer Siap Digunakan")
                .feed(3)
                .cut()

            // The test page's own failures come back as the Result from sendBytesToDevice. Its
            // SecurityException catch returns a fixed message without e.message.
            sendBytesToDevice(device, builder.build())
        } catch (e: SecurityException) {
            Result.failure(Exception("Izin Bluetooth diperlukan untuk menghubungkan ke printer."))
        } catch (e: Exception) {
            Result.failure(Exception("Gagal test print: ${e.message}"))
        }
    }

    /** One sticker per product: name, code and price, each followed by a cut. */
    suspend fun printLabels(labels: List<Triple<String, String, String>>): Result<Boolean> = printToSavedPrinter { builder ->
        labels.forEach { (name, code, price) ->
            builder.alignCenter().bold(true).line(name).bold(false).line(code).doubleSize(true).line(price).doubleSize(false).feed(2).cut()
        }
        // All labels go into a single byte array, so the whole batch is sent over one connection
        // rather than one connection per label.
        builder.build()
    }

    /**
     * Blocks on connect, write and Thread.sleep, so callers reach it only inside
     * withContext(Dispatchers.IO).
     */
    private fun sendBytesToDevice(device: BluetoothDevice, data: ByteArray): Result<Boolean> {
        var socket: BluetoothSocket? = null
        var stream: OutputStream? = null

        try {
            try {
                // Stop any running discovery before connecting
                bluetoothAdapter?.cancelDiscovery()
            } catch (e: SecurityException) {
                // safe ignore
            }

            // Set only after a connect call returns, so it decides whether the fallback runs and
            // whether the send stage is reached.
            var connected = false

            // First attempt: standard SPP socket connection
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                // Still inside the try, so an exception here leaves connected false and falls
                // through to the second attempt.
                socket.connect()
                connected = true
            } catch (e: SecurityException) {
                return Result.failure(Exception("Izin bluetooth diblokir sistem"))
            } catch (e: Exception) {
                // Falls through to the reflection fallback
            }

            if (!connected) {
                // Second attempt: hidden createRfcommSocket via reflection on channel 1
                try {
                    // Closes the first socket, which failed to connect, before the variable is
                    // reassigned, so that socket is not left open.
                    socket?.close()
                    val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    socket = method.invoke(device, 1) as BluetoothSocket
                    socket.connect()
                    connected = true
                } catch (e: SecurityException) {
                    return Result.failure(Exception("Izin bluetooth diblokir sistem"))
                } catch (e: Exception) {
                    // Fallback failed too
                }
            }

            if (!connected) {
                return Result.failure(Exception("Tidak dapat menyambung ke printer. Pastikan printer menyala & dipairing."))
            }

            // socket is a captured var, so it cannot be smart-cast. This elvis gives a non-null
            // value even though connected being true already means a socket was assigned.
            val activeSocket = socket ?: return Result.failure(Exception("Tidak dapat membuka jalur printer."))

            try {
                stream = activeSocket.outputStream
                stream.write(data)
                stream.flush()
                // Short pause before the socket is closed
                Thread.sleep(400)
                // Returning from inside the try still runs the finally block, so the stream and
                // socket are closed after the pause on the success path too.
                return Result.success(true)
            } catch (e: SecurityException) {
                return Result.failure(Exception("Izin bluetooth diblokir sistem"))
            } catch (e: Exception) {
                return Result.failure(Exception("Gagal mengirim data ke printer: ${e.localizedMessage ?: "Koneksi terputus"}"))
            }

        } catch (e: Exception) {
            return Result.failure(Exception("Gagal mengirim data ke printer: ${e.localizedMessage ?: "Koneksi terputus"}"))
        } finally {
            // Close errors are swallowed so they cannot replace the Result already chosen by a
            // return above.
            try {
                stream?.close()
            } catch (e: Exception) {}
            try {
                socket?.close()
            } catch (e: Exception) {}
        }
    }
}
