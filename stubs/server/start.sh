#!/usr/bin/env bash
echo "no server yet"
