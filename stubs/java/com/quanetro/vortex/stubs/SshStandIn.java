/*
 * Stand-in for the user's Linux server: an SSH server (Apache MINA SSHD) on 127.0.0.1 that accepts
 * one user and password and hands each exec request to a CommandFactory. SHELL runs the request as
 * a real SSH server does, with /bin/sh -c on this machine. The host key is made when it starts;
 * getFingerprint gives it as ssh-keygen -lf prints it, the form the app trusts.
 */
package com.quanetro.vortex.stubs;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshStandIn implements Closeable {

    /** Runs each request with /bin/sh -c and answers its output and exit status. */
    public static final CommandFactory SHELL = (channel, command) -> new ShellCommand(command);

    private final SshServer server = SshServer.setUpDefaultServer();

    /** Port 0 takes any free port. */
    public SshStandIn(int port, String user, String password, CommandFactory commands) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
        server.setCommandFactory(commands);
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public String getFingerprint() throws Exception {
        return KeyUtils.getFingerPrint(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }

    private static final class ShellCommand implements Command {
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;
        private Process process;

        ShellCommand(String command) {
            this.command = command;
        }

        @Override public void setInputStream(InputStream in) {}
        @Override public void setOutputStream(OutputStream out) { this.out = out; }
        @Override public void setErrorStream(OutputStream err) { this.err = err; }
        @Override public void setExitCallback(ExitCallback exit) { this.exit = exit; }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            process = new ProcessBuilder("/bin/sh", "-c", command).start();
            process.getOutputStream().close();
            new Thread(() -> {
                int status = 255;
                try {
                    process.getInputStream().transferTo(out);
                    process.getErrorStream().transferTo(err);
                    status = process.waitFor();
                    out.flush();
                    err.flush();
                } catch (Exception ignored) {
                    // The client went away; the exit status reports the failure.
                }
                exit.onExit(status);
            }).start();
        }

        @Override
        public void destroy(ChannelSession channel) {
            process.destroy();
        }
    }
}
