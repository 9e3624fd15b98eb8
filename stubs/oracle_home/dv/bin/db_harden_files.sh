#!/bin/sh
# Stand-in placeholder for a hardening script, which the deploy step removes.
