#!/bin/sh
# Room's processor writes an implementation for every DAO; the first commit holds its own
# ApplicantDao_Impl and LoginCredentialsDao_Impl, which are the ones compiled, so Room's are dropped.
cd "$(dirname "$0")/.."
rm -f target/generated-sources/room/app/evrinor/incase/database/dao/ApplicantDao_Impl.java \
      target/generated-sources/room/app/evrinor/incase/database/dao/LoginCredentialsDao_Impl.java
