/*
 * Table of X.509 extension object identifiers in dotted-decimal form. Interface fields are
 * implicitly public, static and final, so any class can read them, or implement the interface to
 * use the bare names. Entries under 2.5.29 belong to the standard id-ce arc, and those under
 * 1.3.6.1.5.5.7.1 to the PKIX private extension arc.
 */
package cn.com.torromex.mobile.shield.config;

public interface CertExtensionOID {
      String SubjectDirectoryAttributes 	= "2.5.29.9";
      String SubjectKeyIdentifier 			= "2.5.29.14";
      String KeyUsage                 		= "2.5.29.15";
      String PrivateKeyUsagePeriod 			= "2.5.29.16";
      String SubjectAlternativeName 		= "2.5.29.17";
      String IssuerAlternativeName 			= "2.5.29.18";
      String BasicConstraints              	= "2.5.29.19";
      /**
       * This and the following entries through CertificateIssuer identify CRL and CRL-entry
       * extensions rather than certificate ones, though they share the 2.5.29 arc.
       */
      String CRLNumber              		= "2.5.29.20";
      String ReasonCode              		= "2.5.29.21";
      String InstructionCode              	= "2.5.29.23";
      String InvalidityDate              	= "2.5.29.24";
      String DeltaCRLIndicator               = "2.5.29.27";
      String IssuingDistributionPoint        = "2.5.29.28";
      String CertificateIssuer               = "2.5.29.29";
      String NameConstraints              	 = "2.5.29.30";
      String CRLDistributionPoints            = "2.5.29.31";
      String CertificatePolicies         	= "2.5.29.32";
      String PolicyMappings                  = "2.5.29.33";
      String AuthorityKeyIdentifier          = "2.5.29.35";
      String PolicyConstraints               = "2.5.29.36";
      String ExtendedKeyUsage                = "2.5.29.37";
      String FreshestCRL                     = "2.5.29.46";
      String InhibitAnyPolicy                = "2.5.29.54";
      String TargetInformation               = "2.5.29.55";
      String NoRevAvail                      = "2.5.29.56";
      String AuthorityInfoAccess         	= "1.3.6.1.5.5.7.1.1";
      String BiometricInfo					 = "1.3.6.1.5.5.7.1.2";
      String QCStatements                    = "1.3.6.1.5.5.7.1.3";
      String AuditIdentity                   = "1.3.6.1.5.5.7.1.4";
      /**
       * Declaration order has no effect here: LogoType's final arc 12 is listed before
       * SubjectInfoAccess's 11.
       */
      String LogoType                        = "1.3.6.1.5.5.7.1.12";
      String SubjectInfoAccess       		 = "1.3.6.1.5.5.7.1.11";
}
