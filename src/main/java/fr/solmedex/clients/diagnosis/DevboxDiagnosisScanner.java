/*
 * Builds a diagnostic snapshot of the workstation's card readers, network access, license and
 * services by probing each one in turn and collecting the results into one report object. check()
 * runs its sections in a fixed order (CPS, Vitale, internet, license, INSI, DMP) and then copies
 * the JVM system properties. Each section looks up its service in the Spring context saved by
 * setApplicationContext and catches any Throwable, so a failing probe marks only its own section
 * as unavailable while the later sections still run. The nested Lombok report classes reduce each
 * section to a pass/fail flag through their isOk methods.
 */
package fr.solmedex.clients.diagnosis;

import fr.solmedex.amo.interop.header.lps.CtxLpsBuilder;
import fr.solmedex.common.lm.model.License;
import fr.solmedex.common.lm.service.LicenseService;
import fr.solmedex.cps.CpsFacade;
import fr.solmedex.cps.model.CardReaderInfo;
import fr.solmedex.cps.model.CpsCardInfo;
import fr.solmedex.dmp.DMPCClient;
import fr.solmedex.dmp.core.DMPServer;
import fr.solmedex.insi.INSiClient;
import fr.solmedex.vitale.VitaleFacade;
import fr.solmedex.vitale.model.InformationAPI;
import fr.solmedex.vitale.model.ReaderType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class DevboxDiagnosisScanner implements ApplicationContextAware {

    private final static Logger       log = LoggerFactory.getLogger(DevboxDiagnosisScanner.class);

    /**
     * Set by Spring through setApplicationContext; every bean lookup in check() goes through it,
     * so that injection must happen before check() is called.
     */
    private       ApplicationContext context;

    private static final String INTERNET_CHECK_URL = "https://status.vendor.example";

    /**
     * A failing probe does not make this method throw: each section logs the Throwable and writes
     * false to its own flag, so each section object is still built and added to the report.
     */
    public DbxScanReport check() {

        final DbxScanReport.DbxScanReportBuilder builder = DbxScanReport.builder();

        // -------------- CPS SECTION -------------- //
        final DbxScanReport.CpsInfo.CpsInfoBuilder cps = DbxScanReport.CpsInfo.builder();
        try {
            final CpsFacade cpsFacade =
                    context.getBean(CpsFacade.class);
            if (cpsFacade != null) {
                cps.cpsBeanAvailable(true);
                // The readers are queried twice, once to store the list and once to compute
                // cpsPresent, which is true as soon as any reader reports an inserted card.
                cps.cpsReaders(cpsFacade.getAvailableReaders());
                cps.cpsPresent(cpsFacade.getAvailableReaders().stream()
                                          .anyMatch(CardReaderInfo::isCardPresent));
            } else {
                cps.cpsBeanAvailable(false);
            }
        } catch (Throwable th) {
            log.error(th.getMessage(), th);
            cps.cpsBeanAvailable(false);
        }
        builder.cps(cps.build());

        // -------------- VITALE SECTION -------------- //
        final DbxScanReport.VitaleInfo.VitaleInfoBuilder vitale = DbxScanReport.VitaleInfo.builder();
        try {
            final VitaleFacade vitaleFacade =
                    context.getBean(VitaleFacade.class);
            if (vitaleFacade != null) {
                vitale.vitaleBeanAvailable(true);
                vitale.vitaleReaders(vitaleFacade.getAvailableReaders().getCardReaders());
                // Here presence means that any listed reader has the Vitale reader type, not that
                // a card is inserted.
                vitale.vitalePresent(vitaleFacade.getAvailableReaders().getCardReaders().stream()
                                             .anyMatch(i -> i.getReaderType().equals(ReaderType.TYPE_VITALE)));
                vitale.informationApi(vitaleFacade.getInformationsAPI());
            } else {
                vitale.vitaleBeanAvailable(false);
            }
        } catch (Throwable th) {
            log.error(th.getMessage(), th);
            vitale.vitaleBeanAvailable(false);
        }
        builder.vitale(vitale.build());

        // -------------- CONNEXION INTERNET SECTION -------------- //
        try {
            final URL url = new URL(INTERNET_CHECK_URL);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // getResponseCode returns -1 when the reply is not valid HTTP, so the check below
            // accepts any real status, even 404 or 503, as a working connection. Only -1 or a
            // thrown exception gives false.
            final int status = conn.getResponseCode();
            conn.disconnect();
            builder.internetOk(status > 0);
            log.debug("{} status is {}", INTERNET_CHECK_URL, status);
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            builder.internetOk(false);
        }

        // -------------- LICENSE SECTION -------------- //
        try {
            // If this lookup throws, licenseTemp and license stay null in the report and only
            // licenseOk is set to false.
            final LicenseService licenseService =
                    context.getBean(LicenseService.class);
            builder.licenseTemp(licenseService.isTempLicense());
            // licenseOk only records that a license object exists; whether it is temporary is
            // reported separately in licenseTemp.
            builder.licenseOk(licenseService.getLicense() != null);
            builder.license(licenseService.getLicense());
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            builder.licenseOk(false);
        }

        // -------------- INSI SECTION -------------- //
        final DbxScanReport.InsiInfo.InsiInfoBuilder insi = DbxScanReport.InsiInfo.builder();
        try {
            final INSiClient insiClient =
                    context.getBean(INSiClient.class);
            insi.insiBeanAvailable(insiClient != null);
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            insi.insiBeanAvailable(false);
        }
        builder.insi(insi.build());

        // -------------- DMP SECTION -------------- //
        final DbxScanReport.DmpInfo.DmpInfoBuilder dmp = DbxScanReport.DmpInfo.builder();
        try {
            final DMPCClient dmpClient =
                    context.getBean(DMPCClient.class);
            dmp.dmpBeanAvailable(dmpClient != null);

            // If this lookup throws after dmpBeanAvailable was set to true, the catch overwrites
            // the flag with false, so a missing DMPServer marks the whole DMP section unavailable
            // and leaves serverInfo null.
            final DMPServer dmpServer =
                    context.getBean(DMPServer.class);
            dmp.serverInfo(dmpServer.getUrlPrefix());
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            dmp.dmpBeanAvailable(false);
        }
        builder.dmp(dmp.build());

        // -------------- SYSTEM SECTION -------------- //
        log.debug("load system properties");
        // The properties are collected into a TreeMap so the report lists them sorted by key. The
        // merge function runs only if two entries share a key, and it throws rather than keeping
        // one of the values.
        builder.system(System.getProperties()
                                           .entrySet()
                                           .stream().collect(Collectors.toMap(
                        e -> e.getKey(), e -> e.getValue(),
                        (v1,v2) -> {
                            throw new RuntimeException(String.format("Duplicate key for values %s and %s", v1, v2));
                        },
                        TreeMap::new
                )));

        return builder.build();
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    /**
     * Lombok generates the accessors, both constructors and the builder; check() fills the report
     * through that builder.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class DbxScanReport {
        private CpsInfo           cps;
        private VitaleInfo        vitale;
        private DmpInfo           dmp;
        private InsiInfo          insi;
        private Boolean           dmpBeanAvailable;
        private Boolean           internetOk;
        private Boolean           licenseOk;
        private Boolean           licenseTemp;
        private License           license;
        private Map               system;

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class CpsInfo {
            private String                     filePath;
            private Boolean                    cpsBeanAvailable;
            private boolean cpsPresent;
            private List<CardReaderInfo> cpsReaders;
            private CpsCardInfo                cardInfo;

            /**
             * cpsBeanAvailable must be non-null, because unboxing a null Boolean throws
             * NullPointerException; check() sets it on every path. For example, a bean that is
             * present with zero readers gives false.
             */
            public boolean isOk() {
                return this.cpsBeanAvailable && (this.cpsReaders != null && ! this.cpsReaders.isEmpty());
            }
        }

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class VitaleInfo {
            private Boolean                 vitaleBeanAvailable;
            private boolean vitalePresent;
            private List<fr.solmedex.vitale.model.CardReaderInfo> vitaleReaders;
            private InformationAPI          informationApi;

            /**
             * The result depends only on the bean lookup, not on the readers or an inserted card,
             * and the same non-null requirement as in CpsInfo.isOk applies.
             */
            public boolean isOk() {
                return this.vitaleBeanAvailable;
            }
        }

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class DmpInfo {
            private Boolean dmpBeanAvailable;
            private String  serverInfo;

            public boolean isOk() {
                // Mirrors dmpBeanAvailable, so a failed DMPServer lookup in check() also makes
                // this false.
                return this.dmpBeanAvailable;
            }
        }

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class InsiInfo {
            private Boolean            insiBeanAvailable;
            private CtxLpsBuilder.LpsInfo lpsInfo;

            public boolean isOk() {
                // True only when the INSI client lookup succeeded; the lpsInfo field plays no part
                // in the result.
                return this.insiBeanAvailable;
            }
        }
    }
}
