/*
 * Serves as the launch screen. It asks the update server for the latest release, then either
 * offers that release as a dialog or moves on to the main or login screen. The update check, the
 * APK download and the session refresh each run on a plain background thread. Each hands its
 * result back through runOnUiThread, which first makes sure the activity is still alive. A
 * downloaded APK is installed only if its package name and signing certificates match the
 * installed app. If unknown-source installs are not allowed, the file waits in
 * apkPendenteInstalacao and onResume retries it. Every path that continues into the app goes
 * through abrirAplicacao, which starts the next screen and finishes this one.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.sistemassd.account.AccountApi
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class SplashActivity : AppCompatActivity() {

    /**
     * Kept so that later steps can reach the offer dialog: the download callback, the installer
     * launch and onResume re-enable or dismiss its positive button, and onDestroy closes it.
     */
    private var updateDialog: AlertDialog? = null
    /**
     * Stops a second check from starting while one is running. It is cleared on the UI thread once
     * the result arrives.
     */
    private var checkingUpdate = false
    /**
     * Set by instalarApk when install permission is missing, and read and cleared by onResume once
     * the permission has been granted.
     */
    private var apkPendenteInstalacao: File? = null

    /**
     * Used as the base for both the /api/update request and the relative downloadUrl. A JVM system
     * property overrides the built-in default.
     */
    private val updateBaseUrl = System.getProperty("sistemassd.server") ?: "http://203.0.113.10:8080"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No content view is set here, so everything the user sees comes from the dialogs this
        // activity opens.
        verificarAtualizacao()
    }

    private fun verificarAtualizacao() {
        if (checkingUpdate) return
        checkingUpdate = true

        // The request runs on its own thread because Android forbids network I/O on the main
        // thread.
        Thread {
            var release: JSONObject? = null

            try {
                val updateUrl = URL("$updateBaseUrl/api/update")
                val connection = (updateUrl.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 10000
                    readTimeout = 15000
                    setRequestProperty("Accept", "application/json")
                }

                try {
                    // Any status other than 200, and any exception caught below, leaves release
                    // null, so a failed check always falls through to abrirAplicacao instead of
                    // blocking startup.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val responseText = connection.inputStream.bufferedReader().use { reader ->
                            reader.readText()
                        }
                        // A body that is not valid JSON throws here and is swallowed by the outer
                        // catch.
                        release = JSONObject(responseText)
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (_: Exception) {
            }

            runOnUiThread {
                checkingUpdate = false
                // A rotated screen was destroyed while the check ran; its new instance does its own.
                if (isFinishing || isDestroyed) return@runOnUiThread

                // The captured var is copied into a val before its fields are read on the UI
                // thread.
                val remoteRelease = release
                val remoteVersion = remoteRelease?.optString("version", "").orEmpty()
                val apkAvailable = remoteRelease?.optBoolean("apkAvailable", false) == true
                val currentVersion = BuildConfig.VERSION_NAME

                // Example: the server returns version "1.2.0" with apkAvailable true, and
                // VERSION_NAME is "1.1.0", so the release is offered. Only inequality is tested,
                // so a server version of "1.0.0" would be offered too.
                val existeAtualizacao = remoteRelease != null &&
                    apkAvailable &&
                    remoteVersion.isNotBlank() &&
                    remoteVersion != currentVersion

                if (existeAtualizacao) {
                    mostrarAtualizacao(remoteRelease!!)
                } else {
                    abrirAplicacao()
                }
            }
        }.start()
    }

    private fun mostrarAtualizacao(release: JSONObject) {
        // The fallback only matters for display, because existeAtualizacao has already required a
        // non-blank version.
        val version = release.optString("version", "Nova versão")
        val notes = release.optString("notes", "Melhorias e correções disponíveis.")
        // A mandatory release makes the dialog non-cancelable and adds no "Mais tarde" button, so
        // the only way forward is the update button.
        val mandatory = release.optBoolean("mandatory", false)

        val dialogContent = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
        }

        val currentVersion = TextView(this).apply {
            text = "Versão instalada: ${BuildConfig.VERSION_NAME}"
            textSize = 15f
        }
        dialogContent.addView(currentVersion)

        val newVersion = TextView(this).apply {
            text = "Nova versão: $version"
            textSize = 18f
            setPadding(0, 20, 0, 16)
        }
        dialogContent.addView(newVersion)

        val description = TextView(this).apply {
            text = notes
            textSize = 15f
        }
        dialogContent.addView(description)

        val builder = AlertDialog.Builder(this)
            .setTitle("Atualização disponível")
            .setView(dialogContent)
            .setCancelable(!mandatory)
            .setPositiveButton("Atualizar agora", null)

        if (!mandatory) {
            builder.setNegativeButton("Mais tarde") { _, _ ->
                abrirAplicacao()
            }
        }

        updateDialog = builder.create()
        updateDialog?.apply {
            // For an optional update, dismissing the dialog with back or an outside tap continues
            // into the app, just like "Mais tarde" does.
            setOnCancelListener {
                if (!mandatory) {
                    abrirAplicacao()
                }
            }

            // O botão positivo não fecha o diálogo; inicia o download.
            setOnShowListener {
                // getButton returns null until the dialog is shown, which is why the handler is
                // attached here.
                updateDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    // Disabled so that repeated taps cannot start parallel downloads. It is
                    // re-enabled after the installer opens, or in onResume if permission is still
                    // missing.
                    updateDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
                    descarregarAtualizacao(release)
                }
            }
        }
        updateDialog?.show()
    }

    private fun descarregarAtualizacao(release: JSONObject) {
        // java.net.URL resolves a relative path against the base, so "/download/x.apk" keeps the
        // base's scheme, host and port. An absolute URL in downloadUrl replaces the base entirely.
        val downloadPath = release.optString("downloadUrl", "/download/SISTEMA-SSD.apk")
        val downloadUrl = try {
            val baseUrl = URL(updateBaseUrl)
            URL(baseUrl, downloadPath).toString()
        } catch (_: Exception) {
            // A URL that cannot be built ends the update attempt and continues into the app,
            // whether or not the release is mandatory.
            Toast.makeText(this, "Endereço de atualização inválido.", Toast.LENGTH_LONG).show()
            abrirAplicacao()
            return
        }

        val progressBar = ProgressBar(
            this,
            null,
            android.R.attr.progressBarStyleHorizontal
        ).apply {
            max = 100
            // The bar stays indeterminate until a chunk arrives with a known Content-Length. If
            // the server sends no length (contentLengthLong is -1), it never switches to
            // percentages.
            isIndeterminate = true
        }

        val progressMessage = TextView(this).apply {
            text = "A preparar o download..."
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 8)
        }

        val progressLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(progressMessage)
            addView(progressBar, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }

        // Not cancelable, so only the download thread's callback can close it.
        val progressDialog = AlertDialog.Builder(this)
            .setTitle("A descarregar atualização")
            .setView(progressLayout)
            .setCancelable(false)
            .create()

        progressDialog.show()

        Thread {
            var downloadedApk: File? = null
            var downloadError: String? = null

            try {
                val connection = (URL(downloadUrl).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15000
                    readTimeout = 30000
                    setRequestProperty("Accept", "application/vnd.android.package-archive")
                }

                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val totalBytes = connection.contentLengthLong
                        // A fixed name in cacheDir means each download overwrites the previous
                        // one. FileProvider.getUriForFile later needs this directory to be covered
                        // by the provider's paths.
                        val targetFile = File(cacheDir, "SISTEMA-SSD-update.apk")

                        connection.inputStream.use { input ->
                            FileOutputStream(targetFile).use { output ->
                                val buffer = ByteArray(8192)
                                var downloadedBytes = 0L
                                var bytesRead: Int

                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                    downloadedBytes += bytesRead.toLong()

                                    if (totalBytes > 0L) {
                                        // Multiplying before dividing keeps the result exact in
                                        // Long arithmetic, for example 3,000,000 × 100 / 6,000,000
                                        // = 50. A UI update is posted for every 8 KiB chunk.
                                        val progress = ((downloadedBytes * 100L) / totalBytes).toInt()
                                        runOnUiThread {
                                            progressBar.setIndeterminate(false)
                                            progressBar.progress = progress
                                            progressMessage.text = "Download: $progress%"
                                        }
                                    }
                                }
                            }
                        }

                        if (targetFile.length() <= 0L) {
                            throw Exception("O ficheiro descarregado está vazio.")
                        }
                        // A file that fails the package and signature check is deleted, so it
                        // cannot be picked up and installed later.
                        if (!apkAssinadoComoAplicacao(targetFile)) {
                            targetFile.delete()
                            throw Exception("O ficheiro descarregado não é uma atualização válida desta aplicação.")
                        }
                        downloadedApk = targetFile
                    } else {
                        throw Exception("O servidor respondeu com HTTP ${connection.responseCode}.")
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (error: Exception) {
                // The exception message becomes the toast text, for example the HTTP status
                // message thrown above.
                downloadError = error.message ?: "Falha ao descarregar a atualização."
            }

            runOnUiThread {
                // A rotated screen was destroyed with its dialogs; its new instance checks again.
                if (isFinishing || isDestroyed) return@runOnUiThread
                progressDialog.dismiss()

                // Both outcomes are captured vars, so the APK is read with !! even inside this
                // null check.
                if (downloadedApk != null && downloadError == null) {
                    instalarApk(downloadedApk!!)
                } else {
                    Toast.makeText(
                        this,
                        downloadError ?: "Não foi possível descarregar a atualização.",
                        Toast.LENGTH_LONG
                    ).show()
                    // On any download failure the offer dialog closes and the app continues, even
                    // for a mandatory release.
                    updateDialog?.dismiss()
                    abrirAplicacao()
                }
            }
        }.start()
    }

    /**
     * GET_SIGNATURES and PackageInfo.signatures are deprecated from API 28 on, and are only used
     * in the pre-P branch.
     */
    @Suppress("DEPRECATION")
    private fun apkAssinadoComoAplicacao(apkFile: File): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archive = packageManager.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ) ?: return false
                // A different package name rejects the file before its certificates are examined.
                if (archive.packageName != packageName) return false
                val info = archive.signingInfo ?: return false
                // With several signers, every signer of the archive must be a certificate of the
                // installed app. With a single signer, a match anywhere in the rotation history is
                // enough, so an APK signed with a rotated key whose lineage includes the installed
                // certificate is accepted.
                if (info.hasMultipleSigners()) {
                    val signers = info.apkContentsSigners ?: return false
                    signers.isNotEmpty() && signers.all {
                        packageManager.hasSigningCertificate(
                            packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509
                        )
                    }
                } else {
                    val history = info.signingCertificateHistory ?: return false
                    history.any {
                        packageManager.hasSigningCertificate(
                            packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509
                        )
                    }
                }
            } else {
                val archive = packageManager.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    PackageManager.GET_SIGNATURES
                ) ?: return false
                if (archive.packageName != packageName) return false
                // Before API 28 the full signature sets of the archive and the installed app must
                // be equal, and the archive's set must not be empty.
                val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                val archiveSignatures = archive.signatures?.toSet() ?: return false
                val installedSignatures = installed.signatures?.toSet() ?: return false
                archiveSignatures.isNotEmpty() && archiveSignatures == installedSignatures
            }
        } catch (_: Exception) {
            // Any parsing or lookup failure counts as not matching, so the download is reported as
            // invalid.
            false
        }
    }

    private fun instalarApk(apkFile: File) {
        if (!apkFile.exists() || apkFile.length() == 0L) {
            Toast.makeText(this, "O ficheiro APK não existe ou está vazio.", Toast.LENGTH_LONG).show()
            return
        }

        // Installing from an app needs the user's per-app "unknown sources" permission. Without it
        // the APK is parked and the user is sent to that settings page.
        if (!packageManager.canRequestPackageInstalls()) {
            apkPendenteInstalacao = apkFile
            try {
                val settingsIntent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:$packageName")
                )
                // When the user comes back from settings, onResume runs and retries the install.
                startActivity(settingsIntent)
            } catch (_: Exception) {
                Toast.makeText(
                    this,
                    "Não foi possível abrir as definições de instalação.",
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }

        abrirInstaladorAndroid(apkFile)
    }

    private fun abrirInstaladorAndroid(apkFile: File) {
        if (!apkFile.exists() || apkFile.length() == 0L) {
            Toast.makeText(this, "O APK não existe ou está vazio.", Toast.LENGTH_LONG).show()
            return
        }

        try {
            val apkUri = FileProvider.getUriForFile(
                this,
                "$packageName.fileprovider",
                apkFile
            )

            // O instalador do Android é aberto diretamente.
            val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = apkUri
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The URI is also set as ClipData, so the read grant reaches the installer through
                // the clip as well.
                clipData = ClipData.newRawUri("SISTEMA SSD APK", apkUri)
                putExtra(Intent.EXTRA_RETURN_RESULT, true)
            }

            // If the installer cannot be found or the provider rejects the file, the exception
            // ends up in the toast below and the activity stays on the update dialog.
            startActivity(installIntent)
            // The dialog stays behind the installer, so a cancelled install comes back to it and
            // can be tried again.
            updateDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
        } catch (error: Exception) {
            Toast.makeText(
                this,
                "Não foi possível abrir o instalador Android: ${error.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume. It does nothing unless an install is pending. If permission
        // is still missing, the APK stays pending and the update button works again.
        val pendingApk = apkPendenteInstalacao ?: return
        // The pending APK is cleared before the install is retried, so a later resume does not
        // open the installer a second time.
        if (packageManager.canRequestPackageInstalls()) {
            apkPendenteInstalacao = null
            if (pendingApk.exists() && pendingApk.length() > 0L) {
                abrirInstaladorAndroid(pendingApk)
            } else {
                Toast.makeText(
                    this,
                    "O APK descarregado já não está disponível.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            updateDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
        }
    }

    /**
     * Returns at once if the activity is already closing, so a late dialog callback cannot start a
     * second screen.
     */
    private fun abrirAplicacao() {
        if (isFinishing || isDestroyed) return

        val appContext = applicationContext

        Thread {
            var hasSession = false
            // If there is no stored token, the refresh call is skipped and the user goes straight
            // to login.
            val hasToken = AccountApi.token(appContext).isNotBlank()
            if (hasToken) {
                try {
                    // A refresh that throws is treated the same as one that reports failure: the
                    // user is sent to LoginActivity.
                    hasSession = AccountApi.refresh(appContext).ok
                } catch (_: Exception) {
                    hasSession = false
                }
            }

            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                val destino = if (hasSession) {
                    MainActivity::class.java
                } else {
                    LoginActivity::class.java
                }
                startActivity(Intent(this, destino))
                // Finishing here removes the splash screen from the back stack, so back from the
                // next screen does not return to it.
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        // Dismissing the dialog here keeps it from outliving its window when the activity is
        // destroyed while the dialog is still showing.
        updateDialog?.dismiss()
        updateDialog = null
        super.onDestroy()
    }
}
