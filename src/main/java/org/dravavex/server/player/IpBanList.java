package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;

/**
 * A {@link CloudBanList} keyed by IP address.
 *
 * <p>Recognises both IPv4 and IPv6 addresses, and keys entries by their canonical form so that equivalent IPv6
 * spellings always resolve to the same ban.</p>
 */
public class IpBanList extends CloudBanList<InetAddress, IpBanList.SavedBan> {

    /**
     * Creates the ban list backed by {@code path}.
     *
     * @param path the file the bans are stored in
     */
    public IpBanList(Path path) {
        // Entries are identified by the ip string already stored on the record, which the record
        // constructor has put into canonical form.
        super(path, SavedBan[].class, SavedBan::ip);
    }

    @Override
    protected String key(InetAddress target) {
        // Canonical text such as "::1" for both "0:0:0:0:0:0:0:1" and "::1" keeps lookup keys
        // consistent with the ip stored in SavedBan.
        return InetAddresses.toAddrString(target);
    }

    @Override
    protected SavedBan encode(BanEntry<InetAddress> entry) {
        return new SavedBan(this.key(entry.target()), entry.created(), entry.source(), entry.expiration(), entry.reason());
    }

    @Override
    protected BanEntry<InetAddress> decode(SavedBan entry) {
        // forString throws IllegalArgumentException for a string that is not an address literal,
        // so a malformed ip in the file fails decoding rather than being skipped.
        return new BanEntry<>(InetAddresses.forString(entry.ip()), entry.created(), entry.source(), entry.expires(), entry.reason());
    }

    /**
     * The serialised form of a single ip ban, as written to disk.
     *
     * @param ip      the canonical ip address
     * @param created the time the ban was imposed
     * @param source  the issuer of the ban
     * @param expires the time the ban expires, or {@code null} for a permanent ban
     * @param reason  the reason given for the ban
     */
    public record SavedBan(
            String ip,
            @JsonFormat(shape = JsonFormat.Shape.STRING)
            Instant created,
            String source,
            @JsonFormat(shape = JsonFormat.Shape.STRING)
            @Nullable Instant expires,
            String reason
    ) {

        /**
         * Creates a saved ban, normalising the ip address to its canonical form.
         *
         * @param ip      the ip address, in any string form accepted by {@link InetAddresses#forString(String)}
         * @param created the time the ban was imposed
         * @param source  the issuer of the ban
         * @param expires the time the ban expires, or {@code null} for a permanent ban
         * @param reason  the reason given for the ban
         */
        public SavedBan {
            // Normalising here means a ban read from disk under any spelling of an address gets
            // the same key as one created in code; a hostname or bad literal is rejected instead
            // of resolved.
            ip = InetAddresses.toAddrString(InetAddresses.forString(ip));
            // The expiry may be null for a permanent ban, so it is the only timestamp left
            // unchecked.
            Objects.requireNonNull(created, "created");
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(reason, "reason");
        }
    }
}
